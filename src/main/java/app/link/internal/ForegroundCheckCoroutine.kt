package app.link.internal

import android.app.ActivityManager
import android.app.Application

/**
 * Registers the tracker for the app's activity lifecycle and orientation changes. Init normally
 * runs with the game's Activity already started, which the tracker then never sees start, so a
 * process in the foreground starts the foreground session here. Runs on the main thread.
 */
internal class ForegroundCheckCoroutine(private val tracker: AppForegroundTracker) {
    operator fun invoke() {
        val app = tracker.context.applicationContext as? Application ?: return
        app.registerActivityLifecycleCallbacks(tracker)
        app.registerComponentCallbacks(tracker.orientationListener)
        val process = ActivityManager.RunningAppProcessInfo().also { ActivityManager.getMyMemoryState(it) }
        if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            tracker.onForeground()
        }
    }
}
