package app.link.internal

// Suspending bridge that requests messages from a [MessagePoller].
internal class ConfigContinuation internal constructor(
    private val messagePoller: MessagePoller,
) {
    suspend fun run(): Result<Any?> {
        // Passes null to requestMessages and returns its Result unchanged.
        return messagePoller.requestMessages(null)
    }
}
