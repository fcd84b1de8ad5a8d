/*
 * Clears the waiter's screen state and releases its present lock, then passes the stored result to
 * the callback only if the notify flag is set.
 */
package app.link.internal

import kotlin.jvm.internal.Ref

private class ResetAndNotifyLambda(
    private val waiter: CallbackWaiter,
    private val notify: Ref.BooleanRef,
    private val callback: suspend (ScreenResult?) -> FlowResult,
    private val result: Ref.ObjectRef<ScreenResult?>,
) {
    suspend operator fun invoke() {
        waiter.currentType = null
        waiter.activeScreen = null
        waiter.lastResult = null
        waiter.endActivityWait = null
        waiter.presentLock.unlock()
        if (notify.element) {
            callback(result.element)
        }
    }
}
