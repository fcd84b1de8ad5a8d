/*
 * Chooses which SerializableRoot class decodes a link-state answer from the JSON object's "status"
 * string, before any other field is read. JsonContentPolymorphicSerializer hands the whole element
 * to selectDeserializer and decodes it with the strategy that comes back.
 */
package app.link.internal

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * The link-account state: its "status" field (eligible, linked, not_available, blocked) picks the
 * shape; any other status reads as NotAvailable("unknown_status").
 */
object LinkAvailabilityResponseSerializer : JsonContentPolymorphicSerializer<SerializableRoot>(SerializableRoot::class) {
    /**
     * A missing status gives null and so falls to the else branch. Input that is not an object, or
     * a status that is not a primitive, throws.
     */
    @Suppress("UNCHECKED_CAST")
    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<SerializableRoot> =
        when (element.jsonObject["status"]?.jsonPrimitive?.content) {
            "eligible" -> Eligible.serializer()
            "linked" -> Linked.serializer()
            "not_available" -> NotAvailable.serializer()
            "blocked" -> Blocked.serializer()
            else -> ConfigDeserializer.INSTANCE as DeserializationStrategy<SerializableRoot>
        }
}
