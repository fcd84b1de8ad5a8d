/*
 * Two flags for showing the reward hub or an offer, both false by default.
 */
package co.gartelor.link.api

data class ScreenAvailability(
    val canShowRewardHub: Boolean = false,
    val canShowOffer: Boolean = false
)
