/*
 * Function object that, when invoked, dismisses its screen session as Cancelled.
 */
package app.link.internal

import co.gartelor.link.api.InAppScreenResult

internal class CancelScreenCallback(
    private val screen: InAppScreenSession,
) : () -> Unit {
    override fun invoke() {
        screen.dismiss(InAppScreenResult.Cancelled)
    }
}
