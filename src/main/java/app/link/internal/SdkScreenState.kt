/*
 * Holds the SDK's link status and optional screen URLs, and derives from them which screens may be
 * shown.
 */
package app.link.internal

import co.gartelor.link.api.ScreenAvailability
import co.gartelor.link.api.Status

/** SDK-facing screen navigation state. Maps to [ScreenAvailability] + typed Status. */
internal data class SdkScreenState(
    val status: Status,
    val linkingUrl: String? = null,
    val rewardHubUrl: String? = null,
    val offerUrl: String? = null,
) {
    /**
     * Recomputed on every read. A flag is true only when the status is linked and its URL is set
     * and allowed, so linked with a null offerUrl gives canShowOffer false.
     */
    val screenAvailability: ScreenAvailability
        get() {
            val isLinked = status is Status.Linked
            return ScreenAvailability(
                canShowRewardHub = isLinked && rewardHubUrl != null && UrlAllowlist.isAllowedUrl(rewardHubUrl),
                canShowOffer = isLinked && offerUrl != null && UrlAllowlist.isAllowedUrl(offerUrl),
            )
        }
}
