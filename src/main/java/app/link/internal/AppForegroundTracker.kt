package app.link.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import co.gartelor.link.api.GartelorLogger
import co.gartelor.link.api.debug
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Counts started Activities to tell when the app moves to the foreground or background.
 * Destruction during a configuration change (e.g. rotation) is not treated as background.
 */
internal class AppForegroundTracker(
    internal val context: Context,
    private val scope: CoroutineScope,
    private val foregroundRefresh: ForegroundRefresh?,
    internal val backgroundTask: BackgroundTask?,
    private val lifecycleStopAction: LifecycleStopAction?,
    private val foregroundEvent: ForegroundEventCoroutine?,
    internal val logger: GartelorLogger,
) : Application.ActivityLifecycleCallbacks {
    /**
     * Jobs are kept so later lifecycle events can cancel them or wait for them to finish.
     */
    @Volatile
    internal var foregroundJob: Job? = null

    @Volatile
    internal var stopJob: Job? = null

    @Volatile
    internal var resumeJob: Job? = null

    @Volatile
    internal var backgroundJob: Job? = null

    val orientationListener: android.content.ComponentCallbacks2 = object : android.content.ComponentCallbacks2 {
        override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
            val newOrientation = if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait"
            // Only a real switch between landscape and portrait reports; a repeated configuration
            // with the same orientation is ignored.
            if (newOrientation != orientation) {
                orientation = newOrientation
                // Report the new orientation while in the foreground.
                if (inForeground) {
                    // An unfinished earlier report is cancelled so only the latest orientation
                    // gets delivered.
                    resumeJob?.cancel()
                    resumeJob = scope.launch {
                        foregroundEvent?.invoke(newOrientation)
                    }
                }
            }
        }
        override fun onLowMemory() {}
        override fun onTrimMemory(level: Int) {}
    }

    @Volatile
    internal var inForeground: Boolean = false

    /**
     * Any orientation other than landscape counts as portrait.
     */
    @Volatile
    private var orientation: String = if (context.resources.configuration.orientation ==
        android.content.res.Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait"

    @Volatile
    internal var pendingStop: Boolean = false

    @Volatile
    internal var started: Boolean = false

    @Volatile
    internal var activeActivities: Set<Activity> = emptySet()

    fun onForeground() {
        // Repeated starts while already in the foreground fire one event; the last stop and the
        // background path in onActivityDestroyed clear this flag.
        if (started) return
        started = true
        inForeground = true
        val orientation = if (context.resources.configuration.orientation ==
            android.content.res.Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait"
        debug(logger, "GartelorLink.Lifecycle", "App moved to foreground (orientation=$orientation)")

        // Both jobs are captured before launching, so the foreground refresh runs after any pending
        // orientation report and background task finish.
        val pendingResume = resumeJob
        val pendingBackground = backgroundJob
        foregroundJob = scope.launch {
            pendingResume?.join()
            pendingBackground?.join()
            foregroundRefresh?.invoke(orientation)
        }
    }

    override fun onActivityPreCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityPostCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityPreStarted(activity: Activity) {}

    override fun onActivityStarted(activity: Activity) {
        // A new set is assigned each time, so readers of the volatile field always see a whole
        // set, and adding an activity twice counts it once.
        activeActivities = activeActivities + activity
        // A start cancels a pending stop action, so stopping and quickly restarting never runs it.
        pendingStop = false
        stopJob?.cancel()
        stopJob = null
        onForeground()
    }

    override fun onActivityPostStarted(activity: Activity) {}

    override fun onActivityPreResumed(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPostResumed(activity: Activity) {}

    override fun onActivityPrePaused(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityPostPaused(activity: Activity) {}

    override fun onActivityPreStopped(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        activeActivities = activeActivities - activity
        // Only the last remaining Activity schedules the stop action, and the next start is a new
        // foreground.
        if (activeActivities.isNotEmpty()) return
        started = false
        inForeground = false
        val stoppedOrientation = orientation
        stopJob = scope.launch {
            lifecycleStopAction?.invoke(stoppedOrientation)
        }
    }

    override fun onActivityPostStopped(activity: Activity) {}

    override fun onActivityPreSaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityPostSaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityPreDestroyed(activity: Activity) {}

    override fun onActivityDestroyed(activity: Activity) {
        // Destruction of the last finishing Activity, outside a configuration change,
        // is treated as the app going to the background.
        activeActivities = activeActivities - activity
        // pendingStop blocks a second background run until an Activity starts again.
        if (!pendingStop && activity.isFinishing && !activity.isChangingConfigurations && activeActivities.isEmpty()) {
            pendingStop = true
            stopJob?.cancel()
            stopJob = null
            // Resetting this flag makes the next start report the foreground again; an unfinished
            // foreground refresh is cancelled.
            started = false
            foregroundJob?.cancel()
            foregroundJob = null
            val orientation = if (context.resources.configuration.orientation ==
                android.content.res.Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait"
            // Each background task waits for the previous one, so background tasks never overlap
            // or run out of order.
            val previousBackground = backgroundJob
            backgroundJob = scope.launch {
                previousBackground?.join()
                backgroundTask?.invoke(orientation)
            }
        }
    }

    override fun onActivityPostDestroyed(activity: Activity) {}
}
