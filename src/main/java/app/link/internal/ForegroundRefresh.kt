/*
 * Refreshes SDK work when the app comes back to the foreground, with triggeredBy passed into the
 * session report. It updates opt-out, resumes polling when linked and enabled, restarts periodic
 * event sending and reports the session change. It then either syncs status or, after a system
 * browser visit, fetches the link status once, tracking link_failed and reporting an error if that
 * fetch fails.
 */
package app.link.internal

import android.content.Context
import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.Status
import co.gartelor.link.api.debug
import co.gartelor.link.api.info
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal class ForegroundRefresh(
    private val controller: LinkController,
    private val context: Context,
) {
    suspend operator fun invoke(triggeredBy: String) {
        // A disabled SDK skips every step, including the opt-out update and session reporting.
        if (controller.linkState.status is Status.Disabled) {
            controller.logger.debug("GartelorLink.Lifecycle", "Foreground refresh skipped - SDK is disabled")
            return
        }
        controller.optOutUpdater.updateOptOut(context)
        if (controller.linkState.status is Status.Linked && controller.messagePoller.isPollingEnabled()) {
            controller.messagePoller.startPolling()
        }
        controller.eventTracker.startPeriodicSending()
        controller.reportSessionChange("foreground", triggeredBy)
        // The steps above still run while a screen is shown or initialization is underway; only
        // the status sync or verification is skipped.
        if (controller.screenPresenter.currentType != null || controller.initializing.get()) {
            controller.logger.debug("GartelorLink.Lifecycle",
                "Foreground refresh skipped - " +
                    "${if (controller.screenPresenter.currentType != null) "in-app screen" else "initialization"}" +
                    " in progress")
            return
        }
        if (!controller.browserOpened) {
            controller.syncStatus()
            return
        }
        // The flag is cleared before the fetch, so a later foreground does not verify again, even
        // if this fetch fails.
        controller.browserOpened = false
        controller.logger.info("GartelorLink.Linking", "Foreground after system browser - verifying linked status")
        controller.postLinkingStatusFetch().onFailure { throwable ->
            controller.eventTracker.track(
                "link_failed",
                buildJsonObject { put("reason", "state_fetch_failed") },
            )
            GartelorLink.invokeOnError(throwable.toLinkError())
        }
    }
}
