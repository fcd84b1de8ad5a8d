/*
 * After a 700 ms delay, reads the orientation on the main thread, logs the move to background,
 * invokes the owner's background callback, and then clears the owner's resumeJob.
 */
package app.link.internal

import co.gartelor.link.api.debug
import co.gartelor.link.api.error
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.job
import kotlinx.coroutines.withContext

internal class BackgroundCallbackTask(
    private val owner: AppForegroundTracker,
) {
    suspend fun run(scope: CoroutineScope) {
        delay(700)

        val currentJob = scope.coroutineContext.job
        val orientation =
            withContext(Dispatchers.Main) {
                OrientationProvider(owner, currentJob).run()
            } ?: return
        debug(owner.logger, "GartelorLink.Lifecycle", "App moved to background (orientation=$orientation)")
        // A callback failure is logged rather than rethrown, so resumeJob is still cleared.
        runCatching { owner.backgroundTask?.invoke(orientation) }.onFailure { throwable ->
            error(owner.logger, "GartelorLink.Lifecycle", "Error in onBackground callback: $throwable")
        }
        owner.resumeJob = null
    }
}
