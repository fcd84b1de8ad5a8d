package app.link.internal

import android.app.Activity
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import java.util.concurrent.atomic.AtomicBoolean

/**
 * One-shot callback: resumes [continuation] with the first activity it receives; later calls
 * are ignored.
 */
internal class ActivityResumeListener(
    private val resumed: AtomicBoolean,
    private val continuation: CancellableContinuation<Activity?>,
) : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        // Only the first caller wins the compare-and-set, so the continuation is resumed once,
        // since a second resume would throw.
        if (resumed.compareAndSet(false, true)) {
            continuation.resume(activity)
        }
    }
}
