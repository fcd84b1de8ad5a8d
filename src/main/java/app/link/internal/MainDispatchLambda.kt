/*
 * Runs the foreground check on the main dispatcher, suspending until it finishes.
 */
package app.link.internal

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MainDispatchLambda(private val controller: LinkController) {
    suspend operator fun invoke() {
        withContext(Dispatchers.Main) {
            ForegroundCheckCoroutine(controller.foregroundTracker)()
        }
    }
}
