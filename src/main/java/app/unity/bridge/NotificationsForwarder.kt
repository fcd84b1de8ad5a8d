/*
 * Maps each LinkNotification field by field into a BridgeNotificationResponse and wraps the list
 * in a NotificationsPayload. Unless player teardown is in progress, it sends the JSON to the Unity
 * method OnNotifications. An empty list is still wrapped and sent.
 */
package app.unity.bridge

import co.gartelor.link.api.LinkNotification
import co.gartelor.link.bridge.GartelorLinkBridge
import com.unity3d.player.UnityPlayer
import kotlinx.serialization.encodeToString

// Serializes the polled notifications and sends them to the Unity "GartelorLink" object.
internal val NotificationsForwarder: (List<LinkNotification>) -> Unit = { linkNotifications ->
    val notifications = linkNotifications.map { notification ->
        BridgeNotificationResponse(
            id = notification.id,
            title = notification.title,
            message = notification.message,
            timestamp = notification.timestamp,
            type = notification.type,
            iconUrl = notification.iconUrl
        )
    }
    val payload = NotificationsPayload(notifications = notifications)
    if (!GartelorLinkBridge.isPlayerTeardownInProgress) {
        // If encoding fails, runCatching swallows the error and this whole batch never reaches
        // Unity.
        runCatching { JsonHolder.json.encodeToString(payload) }
            .onSuccess { UnityPlayer.UnitySendMessage("GartelorLink", "OnNotifications", it) }
    }
}
