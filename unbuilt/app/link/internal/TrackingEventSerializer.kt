/*
 * Hand-written kotlinx serializer for TrackingEvent with four elements in fixed index order:
 * event_id, eventType, timestamp and a JSON object payload. Encoding writes the elements in that
 * order, and whether the id is written depends on the format's default-encoding setting. Decoding
 * reads the elements either sequentially or by index, then builds the event and supplies a fresh
 * UUID when no id was read. The descriptor, the init block and childSerializers must agree on this
 * index order.
 */
package app.link.internal

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.json.JsonObject
import java.util.UUID

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
internal object TrackingEventSerializer : GeneratedSerializer<TrackingEvent> {
  /**
   * The descriptor declares four elements. addElement appends, so the init block must add them in
   * order for indices 0 to 3.
   */
  override val descriptor: PluginGeneratedSerialDescriptor =
    PluginGeneratedSerialDescriptor("co.gartelor.link.tracking.TrackingEvent", this, 4)

  init {
    // Marking event_id optional lets decoding succeed without it. The id property appears under
    // the name event_id in serialized form.
    descriptor.addElement("event_id", true)
    descriptor.addElement("eventType", false)
    descriptor.addElement("timestamp", false)
    descriptor.addElement("payload", false)
  }

  override fun serialize(encoder: Encoder, value: TrackingEvent) {
    val serialDesc: SerialDescriptor = descriptor
    val output: CompositeEncoder = encoder.beginStructure(serialDesc)
    // When the format asks for defaults to be encoded, for example Json with encodeDefaults, the
    // id is always written.
    if (output.shouldEncodeElementDefault(serialDesc, 0)) {
      output.encodeStringElement(serialDesc, 0, value.id)
    } else {
      // The id is skipped only when it equals its default, a freshly generated UUID.
      if (value.id != UUID.randomUUID().toString()) {
        output.encodeStringElement(serialDesc, 0, value.id)
      }
    }

    // The remaining three elements are required and are always written, in index order.
    output.encodeStringElement(serialDesc, 1, value.eventType)
    output.encodeLongElement(serialDesc, 2, value.timestamp)
    output.encodeSerializableElement(serialDesc, 3, JsonObject.serializer(), value.payload)
    output.endStructure(serialDesc)
  }

  override fun deserialize(decoder: Decoder): TrackingEvent {
    val serialDesc: SerialDescriptor = descriptor
    val input: CompositeDecoder = decoder.beginStructure(serialDesc)
    // Each holder stays null until its element is read.
    var id: String? = null
    var eventType: String? = null
    var payload: JsonObject? = null
    var timestamp = 0L
    // Bit mask of the elements that were read.
    var seen: Int

    // In sequential mode the format supplies every element in index order, so each one is read
    // once without an index lookup.
    if (input.decodeSequentially()) {
      id = input.decodeStringElement(serialDesc, 0)
      eventType = input.decodeStringElement(serialDesc, 1)
      timestamp = input.decodeLongElement(serialDesc, 2)
      payload = input.decodeSerializableElement(serialDesc, 3, JsonObject.serializer(), null)
      // 15 is binary 1111, one bit per element: 1 for id, 2 for eventType, 4 for timestamp and 8
      // for payload.
      seen = 15
    } else {
      seen = 0
      var reading = true
      while (reading) {
        // Elements may arrive in any order. A repeated index for id, eventType or timestamp
        // overwrites the value read earlier.
        val index = input.decodeElementIndex(serialDesc)
        when (index) {
          // DECODE_DONE marks the end of the structure and stops the loop.
          CompositeDecoder.DECODE_DONE -> reading = false
          0 -> {
            id = input.decodeStringElement(serialDesc, 0)
            seen = seen or 1
          }
          1 -> {
            eventType = input.decodeStringElement(serialDesc, 1)
            seen = seen or 2
          }
          2 -> {
            timestamp = input.decodeLongElement(serialDesc, 2)
            seen = seen or 4
          }
          3 -> {
            // The payload read so far is passed in as the previous value.
            payload = input.decodeSerializableElement(serialDesc, 3, JsonObject.serializer(), payload)
            seen = seen or 8
          }
          else -> throw UnknownFieldException(index)
        }
      }
    }
    // This closes the structure opened by beginStructure. After it, a missing eventType or payload
    // makes the !! checks throw NullPointerException.
    input.endStructure(serialDesc)
    // An unread id takes a fresh UUID, as the class default does; an unread timestamp stays 0.
    return TrackingEvent(id ?: UUID.randomUUID().toString(), eventType!!, timestamp, payload!!)
  }

  /**
   * Gives one serializer per element in index order: two strings, a long and JsonObject.
   */
  override fun childSerializers(): Array<KSerializer<*>> {
    return arrayOf(
      String.serializer(),
      String.serializer(),
      Long.serializer(),
      JsonObject.serializer()
    )
  }
}
