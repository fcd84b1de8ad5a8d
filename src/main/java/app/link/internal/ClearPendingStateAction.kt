package app.link.internal

internal class ClearPendingStateAction(
    private val manager: LinkController,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        val state = this.manager.linkState
        // Clears only the second field, keeping status and both URLs unchanged.
        this.manager.linkState = SdkScreenState(state.status, null, state.rewardHubUrl, state.offerUrl)
    }
}
