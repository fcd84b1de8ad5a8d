package app.link.internal

import android.app.Application
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun AppForegroundTracker.shutdown() {
    // Does nothing unless started, so repeated shutdown calls have no effect.
    if (!started) {
        return
    }

    (context.applicationContext as? Application)?.unregisterActivityLifecycleCallbacks(this)
    context.applicationContext.unregisterComponentCallbacks(componentCallbacks)

    updaterJob?.cancel()
    updaterJob = null

    // Each final step gets at most 3 seconds; state is cleared even if it times out.
    withTimeoutOrNull(3000L) {
        closeSession()
    }
    session = null

    withTimeoutOrNull(3000L) {
        sendPendingReport()
    }
    pendingReport = null

    resumedActivities = emptySet()
    inForeground = false
    checkPending = false
    started = false
}
