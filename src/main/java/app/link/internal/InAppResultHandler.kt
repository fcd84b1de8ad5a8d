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
) : suspend (InAppScreenResult?) -> Unit {
    override suspend fun invoke(result: InAppScreenResult?) {
        // Only a non-null result notifies the dispatcher, in a separate coroutine that is not
        // awaited; dismissal is always handled.
        if (result != null) {
            controller.scope.launch(block = LinkingScreenCoroutine(controller, type))
        }
        controller.onScreenDismissed(type, result)
    }
}
