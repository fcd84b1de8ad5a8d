/*
 * Adds each string in items to a JSON array builder as a JSON primitive, in list order.
 */
package app.link.internal

import kotlinx.serialization.json.JsonArrayBuilder
import kotlinx.serialization.json.JsonPrimitive

private class JsonArrayAppender(
    private val items: List<String>,
) : (JsonArrayBuilder) -> Unit {
    override fun invoke(builder: JsonArrayBuilder) {
        items.forEach {
            builder.add(JsonPrimitive(it))
        }
    }
}
