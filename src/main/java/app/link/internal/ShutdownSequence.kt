/*
 * Stops a started AppForegroundTracker: it unregisters its callbacks, cancels the foreground job,
 * waits at most three seconds for each of two pending steps, and resets all state. A call on a
 * tracker that isn't started returns at once.
 */
package app.link.internal

import android.app.Application
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun AppForegroundTracker.shutdown() {
    if (!started) {
        return
    }

    (context.applicationContext as? Application)?.unregisterActivityLifecycleCallbacks(this)
    context.applicationContext.unregisterComponentCallbacks(orientationListener)

    foregroundJob?.cancel()
    foregroundJob = null

    withTimeoutOrNull(3000L) {
        SessionJoinAction(this@shutdown)()
    }
    resumeJob = null

    withTimeoutOrNull(3000L) {
        awaitJobCoroutine()
    }
    backgroundJob = null

    activeActivities = emptySet()
    inForeground = false
    pendingStop = false
    started = false
}
