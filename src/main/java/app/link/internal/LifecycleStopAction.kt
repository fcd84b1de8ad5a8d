package app.link.internal

import co.gartelor.link.api.Status
import co.gartelor.link.api.debug
import co.gartelor.link.api.verbose

internal class LifecycleStopAction(
    private val service: LinkController,
) {
    suspend operator fun invoke(reason: String) {
        // While the SDK is disabled every step below is skipped, including the session-change
        // report.
        if (service.linkState.status is Status.Disabled) {
            debug(service.logger, "GartelorLink.Lifecycle", "Stopped skipped - SDK disabled")
            return
        }
        service.messagePoller.stopPolling()
        service.reportSessionChange("stopped", reason)
        with(service.eventTracker) {
            verbose(logger, "GartelorLink.Tracking", "Flush requested")
            // Queued events are flushed before periodic sending stops, so they get one more send.
            flush("timer")
            stopPeriodicSending()
        }
    }
}
