package app.link.internal

import co.gartelor.link.api.InAppScreenType

internal class ShowInAppScreenLambda(
    private val controller: LinkController,
    private val type: InAppScreenType,
) {
    /**
     * Suspends until the controller's dismissScreen returns for this screen type.
     */
    suspend operator fun invoke() {
        controller.dismissScreen(
            type,
        )
    }
}
