package app.link.internal

// Suspending bridge that stops the periodic sender on a provided [EventTracker].
internal class PeriodicSendingStopper internal constructor(private val eventTracker: EventTracker) {
    /**
     * The return type is inferred from stopPeriodicSending, and nothing else is done here.
     */
    suspend fun run() = eventTracker.stopPeriodicSending()
}
