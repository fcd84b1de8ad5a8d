/*
 * Runs the action, then clears the presenter's endActivityWait. The Throwable argument is ignored.
 */
package app.link.internal

internal class OnCancelHandler(
    private val action: () -> Unit,
    private val presenter: InAppScreenPresenter,
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        action()
        presenter.endActivityWait = null
    }
}
