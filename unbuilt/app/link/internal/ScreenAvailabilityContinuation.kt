/*
 * Resumes by asking the poller to dispatch notifications, passing null.
 */
package app.link.internal

class ScreenAvailabilityContinuation(
    private val owner: MessagePoller,
) {
    suspend fun resume() {
        owner.dispatchNotifications(null)
    }
}
