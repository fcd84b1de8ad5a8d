package app.link.internal

import kotlinx.serialization.Serializable

/**
 Serialized with LinkAvailabilityResponseSerializer.
 */
@Serializable(with = LinkAvailabilityResponseSerializer::class)
sealed class SerializableRoot
