/*
 * Delivers a screen state to a waiting coroutine once. Each call clears the presenter's active
 * screen, but only the call that first flips the shared flag resumes the continuation.
 */
package app.link.internal

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class ResumeOnceCallback(
    private val owner: InAppScreenPresenter,
    private val resumed: AtomicBoolean,
    private val continuation: CancellableContinuation<ScreenState>,
) {
    operator fun invoke(result: ScreenState) {
        owner.activeScreen = null
        if (resumed.compareAndSet(false, true)) {
            continuation.resume(result)
        }
    }
}
