package app.link.internal

import co.gartelor.link.api.InAppScreenType

internal class ShowInAppScreenLambda(
    private val controller: LinkController,
    private val type: InAppScreenType,
) : suspend () -> Unit {
    /**
     * Suspends until the controller's runScreenCallback returns for this screen type.
     */
    override suspend operator fun invoke() {
        controller.runScreenCallback(
            type,
        )
    }
}
