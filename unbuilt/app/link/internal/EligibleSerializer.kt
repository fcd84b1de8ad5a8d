/*
 * Reads and writes Eligible as a two-element structure: a required url string and an optional
 * featureFlags object. Decoding accepts elements either in sequential order or by index. A missing
 * featureFlags becomes FeatureFlags(). When writing, featureFlags is skipped if it equals that
 * default, unless the format asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package app.link.internal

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

internal object EligibleSerializer : GeneratedSerializer<Eligible>{
  /**
   * The indices given here (url 0, featureFlags 1) must match the indices used in deserialize and
   * serialize.
   */
  override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("co.gartelor.link.linking.availability.LinkAvailabilityResponse.Eligible", this, 2).apply {
    addElement("url", false)
    // Marked optional, so input may omit it. url has no default and must be present.
    addElement("featureFlags", true)
  }

  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(StringSerializer, FeatureFlagsSerializer)

  override fun deserialize(decoder: Decoder): Eligible {
    val composite: CompositeDecoder = decoder.beginStructure(descriptor)
    var url: String? = null
    var featureFlags: FeatureFlags? = null
    // In sequential mode the format supplies every element in index order, so both are read
    // directly with no index lookup.
    if (composite.decodeSequentially()) {
      url = composite.decodeStringElement(descriptor, 0)
      featureFlags = composite.decodeSerializableElement(descriptor, 1, FeatureFlagsSerializer, null)
    } else {
      var loop = true
      while (loop) {
        when (val index = composite.decodeElementIndex(descriptor)) {
          0 -> url = composite.decodeStringElement(descriptor, 0)
          // A repeated featureFlags key passes the earlier value in as the previous value.
          1 -> featureFlags = composite.decodeSerializableElement(descriptor, 1, FeatureFlagsSerializer, featureFlags)
          CompositeDecoder.DECODE_DONE -> loop = false
          else -> throw UnknownFieldException(index)
        }
      }
    }
    composite.endStructure(descriptor)
    // If url never appeared, the !! below throws instead of building an Eligible.
    return Eligible(
      url = url!!,
      featureFlags = featureFlags ?: FeatureFlags(),
    )
  }

  override fun serialize(encoder: Encoder, value: Eligible) {
    val composite: CompositeEncoder = encoder.beginStructure(descriptor)
    composite.encodeStringElement(descriptor, 0, value.url)
    // Example: with featureFlags equal to FeatureFlags() and defaults not requested, the output
    // holds only url.
    if (composite.shouldEncodeElementDefault(descriptor, 1) || value.featureFlags != FeatureFlags()) {
      composite.encodeSerializableElement(descriptor, 1, FeatureFlagsSerializer, value.featureFlags)
    }
    composite.endStructure(descriptor)
  }
}
