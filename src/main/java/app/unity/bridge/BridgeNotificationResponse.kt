/*
 * Serializable notification record; iconUrl may be omitted on decode and then defaults to null.
 */
package app.unity.bridge

import kotlinx.serialization.Serializable

@Serializable
internal data class BridgeNotificationResponse(
    val id: String,
    val title: String,
    val message: String,
    val timestamp: String,
    val type: String,
    val iconUrl: String? = null,
)
