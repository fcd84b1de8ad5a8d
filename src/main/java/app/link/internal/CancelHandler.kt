package app.link.internal

import co.gartelor.link.api.InAppScreenResult

/**
 * Cancellation handler: clears the owner's active screen and dispatches
 * [InAppScreenResult.Cancelled] to it.
 */
internal class CancelHandler(
    private val owner: InAppScreenPresenter,
    private val target: ScreenHandle,
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        // The active screen is cleared before Cancelled is dispatched. target must be an
        // ActiveScreen or the cast throws.
        owner.activeScreen = null
        (target as ActiveScreen).dispatch(
            ResultDispatcher(target, InAppScreenResult.Cancelled)
        )
    }
}
