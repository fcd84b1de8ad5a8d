/*
 * Fetches the linking status and reports a failed fetch through the error callback. It then hands
 * the screen result to the controller whether or not the fetch succeeded.
 */
package app.link.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.InAppScreenResult
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal class LinkFailureReporter(
    private val owner: LinkController,
    private val screenResult: InAppScreenResult,
) {
    suspend fun report() {
        val statusResult = owner.postLinkingStatusFetch()
        val throwable = statusResult.exceptionOrNull()
        if (throwable != null) {
            // A Completed screen also records a link_failed event with reason state_fetch_failed.
            if (screenResult is InAppScreenResult.Completed) {
                owner.eventTracker.track("link_failed", buildJsonObject { put("reason", "state_fetch_failed") })
            }
            GartelorLink.invokeOnError(throwable.toLinkError())
        }
        owner.handleLinkingResult(screenResult)
    }
}
