/*
 * Serializes TrackingEventsListDto with two optional elements, version at index 0 and events at
 * index 1. deserialize fills missing elements with defaults of 1 and an empty list. serialize
 * leaves out elements equal to those defaults unless the format asks for defaults.
 */
package app.link.internal

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/** Serializer for [TrackingEventsListDto]. */
@OptIn(InternalSerializationApi::class)
internal object TrackingEventsListSerializer : GeneratedSerializer<TrackingEventsListDto> {
    override val descriptor =
        PluginGeneratedSerialDescriptor("co.gartelor.link.tracking.TrackingEventsListDto", this, 2).apply {
            addElement("version", isOptional = true)
            addElement("events", isOptional = true)
        }

    /** The events list's serializer, used by childSerializers, deserialize and serialize. */
    private val eventsSerializer = ListSerializer(TrackingEvent.serializer())

    /**
     * The order must match the descriptor indices: the Int serializer for version, then the events
     * list.
     */
    override fun childSerializers() = arrayOf<KSerializer<*>>(Int.serializer(), eventsSerializer)

    override fun deserialize(decoder: Decoder): TrackingEventsListDto {
        val composite = decoder.beginStructure(descriptor)

        var version: Int
        var events: List<TrackingEvent>?
        var flags: Int

        // In sequential mode the format supplies every element in index order, so both are read
        // directly and both bits are set.
        if (composite.decodeSequentially()) {
            version = composite.decodeIntElement(descriptor, 0)
            events = composite.decodeSerializableElement(descriptor, 1, eventsSerializer, null)
            flags = 0b11
        } else {
            // These placeholders stand until an element arrives. An absent element leaves its bit
            // clear in the mask and takes the class default.
            version = 0
            events = null
            flags = 0
            while (true) {
                // An index of -1 means the structure ended; any index other than 0 or 1 is
                // rejected.
                when (val i = composite.decodeElementIndex(descriptor)) {
                    -1 -> break
                    0 -> {
                        version = composite.decodeIntElement(descriptor, 0)
                        flags = flags or 0b01
                    }

                    1 -> {
                        // Passing the current events as the previous value hands an earlier
                        // decoded list to the list serializer when the key repeats.
                        events = composite.decodeSerializableElement(descriptor, 1, eventsSerializer, events)
                        flags = flags or 0b10
                    }

                    else -> throw UnknownFieldException(i)
                }
            }
        }
        composite.endStructure(descriptor)

        // Example: input holding only events gives flags 0b10, so version becomes 1; input with no
        // keys gives version 1 and an empty list.
        return TrackingEventsListDto(
            version = if (flags and 0b01 != 0) version else 1,
            events = events ?: emptyList()
        )
    }

    override fun serialize(encoder: Encoder, value: TrackingEventsListDto) {
        val composite = encoder.beginStructure(descriptor)

        // Example: version 1 with empty events writes neither element unless
        // shouldEncodeElementDefault is true; version 2 always writes version.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.version != 1) {
            composite.encodeIntElement(descriptor, 0, value.version)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 1) || value.events != emptyList<TrackingEvent>()) {
            composite.encodeSerializableElement(descriptor, 1, eventsSerializer, value.events)
        }
        composite.endStructure(descriptor)
    }
}
