package app.link.internal

import co.gartelor.link.api.Status

internal suspend fun LinkController.foregroundEvent(reportType: String) {
    // Nothing is reported while the SDK is disabled.
    if (linkState.status is Status.Disabled) return
    // Reported with the fixed event name "foreground" and the caller's reportType.
    reportSessionChange("foreground", reportType)
}

/** The session report of a foreground or orientation change, for AppForegroundTracker. */
internal class ForegroundEventCoroutine(val controller: LinkController) {
    suspend operator fun invoke(reportType: String) = controller.foregroundEvent(reportType)
}
