/*
 * Serializable status report; reason defaults to null, while both capability flags are required.
 */
package app.unity.bridge

import kotlinx.serialization.Serializable

@Serializable
data class BridgeStatusResponse(
    val status: String,
    val reason: String? = null,
    val canShowRewardHub: Boolean,
    val canShowOffer: Boolean
)
