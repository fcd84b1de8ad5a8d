/*
 * Builds the JSON body of the notification tracking events, with one notificationIds array that
 * StringArrayWriter fills from this request.
 */
package app.link.internal

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.putJsonArray

/** Payload of the notification tracking events: {"notificationIds": [...]}. */
class NotificationsReceiveRequest(val notificationIds: List<String>) {
    /**
     * A getter, so each read builds a new object from the current list.
     */
    val payload: JsonObject
        get() = buildJsonObject { putJsonArray("notificationIds", StringArrayWriter(this@NotificationsReceiveRequest)) }
}
