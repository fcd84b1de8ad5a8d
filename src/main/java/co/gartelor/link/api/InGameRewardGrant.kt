/*
 * Bundles several InGameReward entries under one grant id and timestamp string.
 */
package co.gartelor.link.api

data class InGameRewardGrant(
    val id: String,
    val timestamp: String,
    val rewards: List<InGameReward>
)
