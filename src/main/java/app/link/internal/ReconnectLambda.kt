/*
 * Syncs the controller's status after the web view, suspending until done.
 */
package app.link.internal

internal class ReconnectLambda(private val controller: LinkController) {
    suspend operator fun invoke() {
        controller.syncStatusAfterWebView()
    }
}
