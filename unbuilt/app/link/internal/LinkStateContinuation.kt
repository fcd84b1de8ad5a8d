/*
 * Resumes by calling the controller's openBrowser with both arguments null.
 */
package app.link.internal

class LinkStateContinuation(
    private val owner: LinkController,
) {
    suspend fun resume() {
        owner.openBrowser(null, null)
    }
}
