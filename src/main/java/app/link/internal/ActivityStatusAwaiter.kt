package app.link.internal

import android.app.Activity
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Suspends until an activity of the same class as [activity] is resumed.
 *
 * If a live foreground activity of that class (other than [activity]) is
 * already known to the tracker, the resume listener is invoked right away;
 * otherwise the listener is queued in the tracker's pending callbacks. The
 * matching remove action is handed to the resume action and to the
 * cancellation handler.
 */
internal class ActivityStatusAwaiter(
    private val presenter: InAppScreenPresenter,
    private val activity: Activity
) {
    suspend fun await() = suspendCancellableCoroutine<Activity?> {
        // One flag is shared by every path that may resume the continuation.
        val hasResumed = AtomicBoolean(false)
        val tracker = presenter.activityTracker

        // Reuse a live foreground activity of the same class, if any.
        val foreground = tracker.currentActivityRef?.get()?.takeIf {
            // The requesting activity itself is excluded; only another live, foreground instance
            // of the same class counts.
            tracker.foreground &&
                ActivityUtils.isAlive(it) &&
                it !== activity &&
                it.javaClass == activity.javaClass
        }

        val removeListener = if (foreground != null) {
            ActivityResumeListener(hasResumed, it).invoke(foreground)
            // The listener has already run, so there is nothing to unregister.
            NoOpAction
        } else {
            val holder = ActivityHolder(
                activity,
                ActivityResumeListener(hasResumed, it)
            )
            tracker.pendingCallbacks.add(holder)
            RemoveListenerAction(tracker, holder)
        }

        // Stored before the lastResult check below, so that check can run it.
        presenter.endActivityWait = OnceResumeAction(removeListener, hasResumed, it)

        it.invokeOnCancellation(
            OnCancelHandler(removeListener, presenter)
        )

        // If a result already exists, run the stored action now rather than waiting for a resume.
        presenter.lastResult?.let { presenter.endActivityWait?.invoke() }
    }
}
