package app.link.internal

import co.gartelor.link.api.InAppScreenResult
import co.gartelor.link.api.InAppScreenType
import kotlinx.coroutines.launch

/**
 * Handles the result of an in-app screen and forwards it to the controller.
 */
internal class InAppResultHandler(
    private val controller: LinkController,
    private val type: InAppScreenType,
) {
    suspend fun handle(result: InAppScreenResult?) {
        // Only a non-null result notifies the dispatcher, in a separate coroutine that is not
        // awaited; dismissal is always handled.
        if (result != null) {
            controller.scope.launch {
                controller.messageDispatcher.onInAppScreenChanged(type)
            }
        }
        controller.handleScreenDismissed(type, result)
    }
}
