/*
 * Runs one foreground event only after both the previous and next jobs have finished. A null job
 * is skipped.
 */
package app.link.internal

import co.gartelor.link.api.error
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class ForegroundCallbackJob(private val previousJob: Job?, private val nextJob: Job?, private val lifecycle: BackgroundHandler, private val event: String) {
    suspend fun run(scope: CoroutineScope) {
        previousJob?.join()
        nextJob?.join()
        try {
            lifecycle.foregroundEvent(event)
        } catch (e: Throwable) {
            lifecycle.logger.error("GartelorLink.Lifecycle", "Error in onForeground callback: $e")
        }
    }
}
