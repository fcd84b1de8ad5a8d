/*
 * Handles a closed in-app screen's result by first running MarkCompletedAction for the event, then
 * logging the screen closure with its type and result.
 */
package app.link.internal

import co.gartelor.link.api.InAppScreenResult
import co.gartelor.link.api.InAppScreenType
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal class ScreenResultDelivery(
    private val owner: LinkController,
    private val screenType: InAppScreenType,
    private val event: LinkEvent,
    private val resultRef: kotlin.jvm.internal.Ref.BooleanRef,
) : suspend (InAppScreenResult) -> Unit {
    override suspend fun invoke(result: InAppScreenResult) {
        // NonCancellable lets the completion marking finish even if the caller's coroutine is
        // cancelled in the meantime.
        withContext(NonCancellable) {
            MarkCompletedAction(
                controller = owner,
                event = event,
                completed = resultRef,
            ).invoke()
        }
        owner.logScreenClosed(screenType, result)
    }
}
