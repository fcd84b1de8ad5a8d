/*
 * Callable that finishes the wrapped screen with a Completed result whenever it is invoked.
 */
package app.link.internal

import co.gartelor.link.api.InAppScreenResult

/**
 * Marks the screen completed.
 */
internal class CompleteScreenAction(private val screen: ActiveScreen) : () -> Unit {
    override fun invoke() {
        screen.finish(InAppScreenResult.Completed)
    }
}
