package app.link.internal

class ClearPendingStateAction(
    private val manager: LinkController,
) {
    suspend operator fun invoke() {
        val state = this.manager.linkState
        // Clears only the second field, keeping status and both URLs unchanged.
        this.manager.linkState = SdkScreenState(state.status, null, state.rewardHubUrl, state.offerUrl)
    }
}
