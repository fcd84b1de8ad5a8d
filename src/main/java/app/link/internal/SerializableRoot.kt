/*
 * A sealed root type; its companion creates one EnvelopeSerializerProvider, exposed to Java as a
 * static field.
 */
package app.link.internal

import kotlinx.serialization.Serializable

/**
 Serialized with LinkAvailabilityResponseSerializer.
 */
@Serializable(with = LinkAvailabilityResponseSerializer::class)
sealed class SerializableRoot {
    companion object {
        @JvmField
        val serializerProvider = EnvelopeSerializerProvider()
    }
}
