/*
 * Supplies a kotlinx.serialization serializer for a list of JSON elements, building a new one on
 * each call.
 */
package app.link.internal

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonElement

internal object JsonElementListSerializerFactory : () -> KSerializer<List<JsonElement>> {

    override fun invoke(): KSerializer<List<JsonElement>> {
        return ListSerializer(JsonElement.serializer())
    }
}
