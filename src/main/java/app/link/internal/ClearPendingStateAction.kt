/*
 * Rebuilds the controller's link state with its second field set to null, keeping status and both
 * URLs.
 */
package app.link.internal

internal class ClearPendingStateAction(
    private val controller: LinkController,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        val state = this.controller.linkState
        this.controller.linkState = SdkScreenState(state.status, null, state.rewardHubUrl, state.offerUrl)
    }
}
