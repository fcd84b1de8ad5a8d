package app.unity.bridge

import kotlinx.serialization.Serializable

/** OnNotifications: the notifications of one batch. */
@Serializable
internal data class NotificationsPayload(val notifications: List<BridgeNotificationResponse>)

/** OnInGameRewardGrantRequested: one grant and its rewards. */
@Serializable
internal data class RewardGrantPayload(val id: String, val timestamp: String, val rewards: List<RewardPayload>)

@Serializable
internal data class RewardPayload(val amount: Double, val code: String)
