/*
 * Appends each notification id from the request to a JSON array builder as a primitive, in list
 * order; an empty list adds nothing.
 */
package app.link.internal

import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.JsonPrimitive

class StringArrayWriter(
    private val source: NotificationsReceiveRequest,
) : (JsonArrayBuilder) -> Unit {

    override operator fun invoke(builder: JsonArrayBuilder) {
        for (id in this.source.notificationIds) {
            builder.add(JsonPrimitive(id))
        }
    }
}
