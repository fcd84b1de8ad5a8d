package app.link.internal

import co.gartelor.link.api.Status

/**
 * The app went to the background for good (its last Activity finished): the session change is
 * reported and the queued events are sent.
 */
internal class BackgroundTask(private val controller: LinkController) {
    suspend operator fun invoke(orientation: String) {
        if (controller.linkState.status is Status.Disabled) return
        controller.reportSessionChange("background", orientation)
        controller.eventTracker.flush("background")
    }
}
