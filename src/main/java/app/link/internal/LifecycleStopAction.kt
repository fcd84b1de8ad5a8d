/*
 * Halts a controller's link work on lifecycle stop: message polling ends, a "stopped" session
 * change is reported with the given reason, queued tracking events are flushed and periodic
 * sending stops. A Disabled status skips all of this after a debug log.
 */
package app.link.internal

import co.gartelor.link.api.Status
import co.gartelor.link.api.debug
import co.gartelor.link.api.verbose

internal class LifecycleStopAction(
    private val controller: LinkController,
) {
    suspend operator fun invoke(reason: String) {
        if (controller.linkState.status is Status.Disabled) {
            debug(controller.logger, "GartelorLink.Lifecycle", "Stopped skipped - SDK disabled")
            return
        }
        controller.messagePoller.stopPolling()
        controller.reportSessionChange("stopped", reason)
        with(controller.eventTracker) {
            verbose(logger, "GartelorLink.Tracking", "Flush requested")
            flush("timer")
            stopPeriodicSending()
        }
    }
}
