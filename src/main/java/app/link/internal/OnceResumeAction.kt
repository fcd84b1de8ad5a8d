package app.link.internal

import android.app.Activity
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/** Ends an Activity wait without an Activity, once: the listener is removed and the wait gets null. */
internal class OnceResumeAction(
    private val removeListener: () -> Unit,
    private val resumed: AtomicBoolean,
    private val continuation: CancellableContinuation<Activity?>,
) : () -> Unit {
    override fun invoke() {
        if (resumed.compareAndSet(false, true)) {
            removeListener()
            continuation.resume(null)
        }
    }
}
