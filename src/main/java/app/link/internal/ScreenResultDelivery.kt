package app.link.internal

import co.gartelor.link.api.InAppScreenResult
import co.gartelor.link.api.InAppScreenType
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * Delivers an in-app screen result by marking the link completed, then logging the screen close.
 */
class ScreenResultDelivery(
    private val owner: LinkController,
    private val screenType: InAppScreenType,
    private val resultHandler: LinkEvent,
    private val resultRef: kotlin.jvm.internal.K_2,
) {
    suspend fun deliver(result: InAppScreenResult) {
        // Runs under NonCancellable so completion is still marked when the caller has been
        // cancelled.
        withContext(NonCancellable) {
            MarkCompletedAction(
                owner = owner,
                resultHandler = resultHandler,
                resultRef = resultRef,
            ).invoke()
        }
        owner.logScreenClosed(screenType, result)
    }
}
