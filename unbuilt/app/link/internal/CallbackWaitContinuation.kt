/*
 * Resumes by awaiting the presenter's activity, passing null.
 */
package app.link.internal

class CallbackWaitContinuation(
    private val owner: InAppScreenPresenter,
) {
    suspend fun resume() {
        owner.awaitActivity(null)
    }
}
