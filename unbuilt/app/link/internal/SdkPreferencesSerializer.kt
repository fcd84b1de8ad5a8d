/*
 * Reads and writes the SDK's stored preferences with kotlinx.serialization by hand, across eight
 * optional elements addressed by index 0 to 7. Each local in deserialize starts at its field's
 * default, so any element missing from the input keeps that default. serialize writes only
 * elements that differ from those same defaults, unless the format asks for defaults, so the
 * default values in both methods must stay equal.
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
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
internal object SdkPreferencesSerializer : GeneratedSerializer<SdkPreferences> {
    /**
     * The element names, their order and the count of eight must line up with childSerializers,
     * the index branches and the constructor call.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("co.gartelor.link.core.datastore.SdkPreferences", this, 8) .apply {
            addElement("version", true)
            addElement("isLimitAdTracking", true)
            addElement("notificationPollingEnabled", true)
            addElement("messagesToken", true)
            addElement("lastAccountId", true)
            addElement("endpointsBaseUrl", true)
            addElement("apiVersion", true)
            addElement("linkingStrategy", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(Int.serializer(), Boolean.serializer(), Boolean.serializer(), String.serializer(), String.serializer(), String.serializer(), String.serializer(), String.serializer())

    override fun deserialize(decoder: Decoder): SdkPreferences {
        // These starting values are the defaults; a decoded element overwrites one, and an absent
        // element leaves it as is.
        var version = 1
        var isLimitAdTracking = false
        var notificationPollingEnabled = true
        var messagesToken = ""
        var lastAccountId = ""
        var endpointsBaseUrl = "https://api.example/link-api"
        var apiVersion = "v1"
        var linkingStrategy = "system_browser"
        decoder.decodeStructure(descriptor) {
            // Sequential formats supply every element in declared order, so all eight are read
            // directly.
            if (decodeSequentially()) {
                version = decodeIntElement(descriptor, 0)
                isLimitAdTracking = decodeBooleanElement(descriptor, 1)
                notificationPollingEnabled = decodeBooleanElement(descriptor, 2)
                messagesToken = decodeStringElement(descriptor, 3)
                lastAccountId = decodeStringElement(descriptor, 4)
                endpointsBaseUrl = decodeStringElement(descriptor, 5)
                apiVersion = decodeStringElement(descriptor, 6)
                linkingStrategy = decodeStringElement(descriptor, 7)
            } else {
                while (true) {
                    // Elements may arrive in any order; -1 ends the object and an index above 7
                    // throws UnknownFieldException.
                    when (val index = decodeElementIndex(descriptor)) {
                        -1 -> break

                        0 -> version = decodeIntElement(descriptor, 0)
                        1 -> isLimitAdTracking = decodeBooleanElement(descriptor, 1)
                        2 -> notificationPollingEnabled = decodeBooleanElement(descriptor, 2)
                        3 -> messagesToken = decodeStringElement(descriptor, 3)
                        4 -> lastAccountId = decodeStringElement(descriptor, 4)
                        5 -> endpointsBaseUrl = decodeStringElement(descriptor, 5)
                        6 -> apiVersion = decodeStringElement(descriptor, 6)
                        7 -> linkingStrategy = decodeStringElement(descriptor, 7)
                        else -> throw UnknownFieldException(index)
                    }
                }
            }
        }
        // Arguments follow descriptor order, e.g. input holding only apiVersion "v2" yields every
        // other field at its default.
        return SdkPreferences(
            version,
            isLimitAdTracking,
            notificationPollingEnabled,
            messagesToken,
            lastAccountId,
            endpointsBaseUrl,
            apiVersion,
            linkingStrategy,
        )
    }

    override fun serialize(encoder: Encoder, value: SdkPreferences) {
        // Opens the object by hand; each element below is written only when defaults are requested
        // or its value differs from the default.
        val obj = encoder.beginStructure(descriptor)
        if (obj.shouldEncodeElementDefault(descriptor, 0) || value.version != 1)
            obj.encodeIntElement(descriptor, 0, value.version)
        // Booleans are skipped at their defaults: isLimitAdTracking is written only when true,
        // notificationPollingEnabled only when false.
        if (obj.shouldEncodeElementDefault(descriptor, 1) || value.isLimitAdTracking)
            obj.encodeBooleanElement(descriptor, 1, value.isLimitAdTracking)
        if (obj.shouldEncodeElementDefault(descriptor, 2) || !value.notificationPollingEnabled)
            obj.encodeBooleanElement(descriptor, 2, value.notificationPollingEnabled)
        if (obj.shouldEncodeElementDefault(descriptor, 3) || value.messagesToken != "")
            obj.encodeStringElement(descriptor, 3, value.messagesToken)
        if (obj.shouldEncodeElementDefault(descriptor, 4) || value.lastAccountId != "")
            obj.encodeStringElement(descriptor, 4, value.lastAccountId)
        // The base URL and API version are written only when they differ from the defaults set in
        // deserialize.
        if (obj.shouldEncodeElementDefault(descriptor, 5) || value.endpointsBaseUrl != "https://api.example/link-api")
            obj.encodeStringElement(descriptor, 5, value.endpointsBaseUrl)
        if (obj.shouldEncodeElementDefault(descriptor, 6) || value.apiVersion != "v1")
            obj.encodeStringElement(descriptor, 6, value.apiVersion)
        if (obj.shouldEncodeElementDefault(descriptor, 7) || value.linkingStrategy != "system_browser")
            obj.encodeStringElement(descriptor, 7, value.linkingStrategy)
        // Closes the object opened by beginStructure after all eight checks.
        obj.endStructure(descriptor)
    }
}
