/*
 * Reads and writes NotAvailable as a one-element structure holding an optional reason string. An
 * absent reason decodes to NotAvailableReason.UNKNOWN.value. When writing, the reason is skipped
 * if it equals that value, unless the format asks for defaults, so both directions treat the
 * default alike.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package app.link.internal

import co.gartelor.link.api.NotAvailableReason
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

internal object NotAvailableSerializer : GeneratedSerializer<NotAvailable>{
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("co.gartelor.link.linking.availability.LinkAvailabilityResponse.NotAvailable", this, 1).apply {
    addElement("reason", true)
  }

  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(StringSerializer)

  override fun deserialize(decoder: Decoder): NotAvailable {
    val composite: CompositeDecoder = decoder.beginStructure(descriptor)
    var reason: String? = null
    if (composite.decodeSequentially()) {
      // Sequential formats supply the element in order, so it is read without an index lookup.
      reason = composite.decodeStringElement(descriptor, 0)
    } else {
      var loop = true
      while (loop) {
        // Any index other than 0 or DECODE_DONE throws UnknownFieldException.
        when (val index = composite.decodeElementIndex(descriptor)) {
          0 -> reason = composite.decodeStringElement(descriptor, 0)
          CompositeDecoder.DECODE_DONE -> loop = false
          else -> throw UnknownFieldException(index)
        }
      }
    }
    composite.endStructure(descriptor)
    return NotAvailable(
      reason ?: NotAvailableReason.UNKNOWN.value,
    )
  }

  override fun serialize(encoder: Encoder, value: NotAvailable) {
    val composite: CompositeEncoder = encoder.beginStructure(descriptor)
    // Example: a reason equal to UNKNOWN's value, with defaults not requested, writes an empty
    // structure. Decoding that structure gives the same reason back.
    if (composite.shouldEncodeElementDefault(descriptor, 0) || value.reason != NotAvailableReason.UNKNOWN.value) {
      composite.encodeStringElement(descriptor, 0, value.reason)
    }
    composite.endStructure(descriptor)
  }
}
