/*
 * Runs by making sure the message poller's polling timer is in place.
 */
package app.link.internal

internal class LinkTaskRunner(
    private val messagePoller: MessagePoller,
) {
    suspend fun run() {
        messagePoller.ensurePollingTimer()
    }
}
