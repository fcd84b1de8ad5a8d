package app.link.internal

internal class ReconnectLambda(private val service: LinkController) {
    /**
     * Delegates to the controller's status sync that follows the web view.
     */
    suspend operator fun invoke() {
        service.syncStatusAfterWebView()
    }
}
