/*
 * Serializable wrapper for notification ids, used by NotificationsShowTracker for show events.
 */
package app.unity.bridge

import kotlinx.serialization.Serializable

@Serializable
internal data class BridgeNotificationIdsRequest(
    val notificationIds: List<String>
)
