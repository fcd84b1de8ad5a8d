package app.link.internal

internal class OwnerContinuation(
    private val owner: LinkController,
) {
    /**
     * Resumes by asking the controller to refresh its status.
     */
    suspend fun resume() {
        owner.refreshStatus()
    }
}
