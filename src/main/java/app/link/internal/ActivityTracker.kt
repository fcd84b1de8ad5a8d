package app.link.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import co.gartelor.link.api.GartelorLogger
import co.gartelor.link.api.debug
import co.gartelor.link.api.warning
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tracks the host app's current Activity so in-app screens can be presented over the host UI.
 * The tracked reference is weak - it never extends an Activity's lifetime.
 */
internal class ActivityTracker(
    private val logger: GartelorLogger,
) : Application.ActivityLifecycleCallbacks {

    @Volatile
    internal var currentActivityRef: WeakReference<Activity>? = null

    @Volatile
    internal var foreground = false

    @Volatile
    private var application: Application? = null

    // Callbacks waiting for a new instance of a given Activity class to resume.
    internal val pendingCallbacks = CopyOnWriteArrayList<ActivityHolder>()

    @Synchronized
    fun register(context: Context) {
        // A second register while attached does nothing, so callbacks are never registered twice;
        // reset clears application so register can attach again.
        if (application != null) return
        // When applicationContext is not an Application, no callbacks are registered and
        // findActivity can only use the supplied Context.
        val app = context.applicationContext as? Application
        if (app == null) {
            debug(
                logger,
                "GartelorLink.Lifecycle",
                "No Application available - in-app screens rely on the caller's Context",
            )
            return
        }
        app.registerActivityLifecycleCallbacks(this)
        application = app
    }

    @Synchronized
    fun reset() {
        // Unregisters and clears every field, returning the tracker to its unregistered state.
        application?.unregisterActivityLifecycleCallbacks(this)
        application = null
        currentActivityRef = null
        foreground = false
        pendingCallbacks.clear()
    }

    /**
     * Walks [context]'s [ContextWrapper] chain to its underlying [Activity] and returns it while
     * it is usable. Otherwise the tracked foreground Activity is used as a fallback, with a
     * warning so integrators learn to pass the host Activity explicitly
     * (`UnityPlayer.currentActivity` on Unity).
     *
     * Returns `null` when no usable Activity is available.
     */
    fun findActivity(context: Context): Activity? {
        var ctx: Context? = context
        while (ctx is ContextWrapper) {
            if (ctx is Activity) {
                // The first Activity in the chain ends the walk. If it is no longer alive, its
                // base contexts are not searched and the tracked Activity is tried instead.
                val activity = ctx as Activity?
                if (activity != null && activity.isAlive()) return activity
                break
            }
            ctx = ctx.baseContext
        }

        // The tracked Activity is used only while foreground is set and it is still alive.
        val fallback = if (foreground) currentActivityRef?.get()?.takeIf { it.isAlive() } else null
        if (fallback != null) {
            warning(
                logger,
                "GartelorLink.WebView",
                "No usable Activity in the supplied Context - falling back to ${fallback.javaClass.name}. " +
                    "Pass the host Activity (Unity: UnityPlayer.currentActivity) to control where screens open.",
            )
            return fallback
        }
        return null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        // Starting also tracks the Activity, so it is tracked before it resumes.
        currentActivityRef = WeakReference(activity)
        foreground = true
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivityRef = WeakReference(activity)
        foreground = true

        // A callback waiting for a new instance of this Activity class runs once, on that
        // instance.
        for (holder in pendingCallbacks) {
            // The instance check skips the Activity the callback was registered against. Iteration
            // runs over a snapshot, so removing inside the loop is allowed, and only the caller
            // whose remove returns true invokes the callback.
            if (activity.javaClass == holder.activityClass &&
                activity != holder.activityRef.get() &&
                activity.isAlive() &&
                pendingCallbacks.remove(holder)
            ) {
                holder.callback.invoke(activity)
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        // Only the CURRENT activity stopping clears the foreground flag. A stop notification
        // for a stale, already-replaced activity must not clear what its replacement is tracking.
        if (currentActivityRef?.get() == activity) {
            foreground = false
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        // Destroying any other Activity leaves tracking unchanged.
        if (currentActivityRef?.get() == activity) {
            currentActivityRef = null
            foreground = false
        }
    }
}

/** An Activity that is neither finishing nor destroyed. */
internal fun Activity.isAlive() = ActivityUtils.isAlive(this)
