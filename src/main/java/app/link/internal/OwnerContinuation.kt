package app.link.internal

internal class OwnerContinuation(
    private val owner: LinkController,
) {
    /**
     * Resumes by asking the controller to stop notification polling.
     */
    suspend fun resume() {
        owner.stopNotificationPolling()
    }
}
