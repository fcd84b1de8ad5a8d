/*
 * Completes the screen as Failed, using "WebView error" when no message is given.
 */
package app.link.internal

import co.gartelor.link.api.InAppScreenResult

internal class FailureAction(private val screen: ActiveScreen, private val message: String?) : () -> Unit {
    override fun invoke() {
        screen.complete(InAppScreenResult.Failed(message ?: "WebView error"))
    }
}
