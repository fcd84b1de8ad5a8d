/*
 * Reads and writes a remote config response with kotlinx.serialization by hand, mapping two
 * optional elements by index. Decoding leaves absent elements null and fills in their defaults at
 * the end. Encoding omits any element equal to its default unless the format asks for defaults, so
 * a round trip yields an equal value.
 */
package app.link.internal

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
internal object RemoteConfigResponseSerializer : GeneratedSerializer<RemoteConfigResponse> {
    /**
     * Both elements are marked optional, so input may leave either out; indices 0 and 1 must match
     * childSerializers and the when branches.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("co.gartelor.link.core.config.RemoteConfigResponse", this, 2) .apply {
            addElement("linkingStrategy", true)
            addElement("opportunisticIdCollection", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(String.serializer(), OpportunisticIdCollectionSerializer)

    override fun deserialize(decoder: Decoder): RemoteConfigResponse {
        var linkingStrategy: String? = null
        var opportunisticIdCollection: app.link.internal.OpportunisticIdCollection? = null
        decoder.decodeStructure(descriptor) {
            // Formats that read elements in declared order get both read directly, with no index
            // lookup.
            if (decodeSequentially()) {
                linkingStrategy = decodeStringElement(descriptor, 0)
                opportunisticIdCollection = decodeSerializableElement(descriptor, 1, OpportunisticIdCollectionSerializer, null)
            } else {
                while (true) {
                    when (val index = decodeElementIndex(descriptor)) {
                        -1 -> break

                        0 -> linkingStrategy = decodeStringElement(descriptor, 0)
                        // A repeated key passes the earlier value in, letting the serializer merge
                        // into it.
                        1 -> opportunisticIdCollection = decodeSerializableElement(descriptor, 1, OpportunisticIdCollectionSerializer, opportunisticIdCollection)
                        else -> throw UnknownFieldException(index)
                    }
                }
            }
        }
        // Missing elements take their defaults here, e.g. input holding only
        // opportunisticIdCollection gives linkingStrategy "system_browser".
        return RemoteConfigResponse(linkingStrategy ?: "system_browser", opportunisticIdCollection ?: OpportunisticIdCollection())
    }

    override fun serialize(encoder: Encoder, value: RemoteConfigResponse) {
        encoder.encodeStructure(descriptor) {
            // When defaults aren't requested, a strategy of "system_browser" is left out, and
            // decoding restores it.
            if (shouldEncodeElementDefault(descriptor, 0) || value.linkingStrategy != "system_browser")
                encodeStringElement(descriptor, 0, value.linkingStrategy)
            if (shouldEncodeElementDefault(descriptor, 1) || value.opportunisticIdCollection != OpportunisticIdCollection())
                encodeSerializableElement(descriptor, 1, OpportunisticIdCollectionSerializer, value.opportunisticIdCollection)
        }
    }
}
