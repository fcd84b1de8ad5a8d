/*
 * Converts Offer to and from kotlinx.serialization formats as a structure with two required
 * elements: a long id at index 0 and a string token at index 1. The descriptor names these
 * elements, and childSerializers lists their serializers in the same index order. deserialize and
 * serialize read and write by those indices. Deserialization tracks which elements it has seen in
 * a bit mask and passes that mask to the Offer constructor along with the values.
 */
package app.link.internal;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class OfferSerializer implements GeneratedSerializer {
    public static final OfferSerializer INSTANCE = new OfferSerializer();
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        // The element count of 2 must match the addElement calls that follow. The false argument
        // marks each element as not optional.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("co.gartelor.link.linking.availability.Offer", INSTANCE, 2);
        pluginGeneratedSerialDescriptor.addElement("id", false);
        pluginGeneratedSerialDescriptor.addElement("token", false);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override // kotlinx.serialization.internal.GeneratedSerializer
    public KSerializer[] childSerializers() {
        // Order must follow the descriptor indices: a long at 0, a string at 1.
        return new KSerializer[]{LongSerializer.INSTANCE, StringSerializer.INSTANCE};
    }

    @Override // kotlinx.serialization.DeserializationStrategy
    public Offer deserialize(Decoder decoder) {
        long jDecodeLongElement;
        long decodedId;
        String strDecodeStringElement;
        int i;
        SerialDescriptor descriptor2 = getDescriptor();
        CompositeDecoder compositeDecoderBeginStructure = decoder.beginStructure(descriptor2);
        // Decoders that promise every element in index order take this path and read both
        // directly.
        if (compositeDecoderBeginStructure.decodeSequentially()) {
            decodedId = compositeDecoderBeginStructure.decodeLongElement(descriptor2, 0);
            strDecodeStringElement = compositeDecoderBeginStructure.decodeStringElement(descriptor2, 1);
            // Mask 3 sets bit 1 for id and bit 2 for token, marking both as present.
            i = 3;
        } else {
            // Otherwise elements may arrive in any order or be missing. The token starts as null
            // and the id as 0 until they are read.
            strDecodeStringElement = null;
            boolean decoding = true;
            long jDecodeLongElement2 = 0;
            i = 0;
            while (decoding) {
                int iDecodeElementIndex = compositeDecoderBeginStructure.decodeElementIndex(descriptor2);
                // -1 means no more elements and ends the loop.
                if (iDecodeElementIndex == -1) {
                    decoding = false;
                } else if (iDecodeElementIndex == 0) {
                    jDecodeLongElement2 = compositeDecoderBeginStructure.decodeLongElement(descriptor2, 0);
                    // Bits accumulate, so input holding only a token leaves the mask at 2 and the
                    // id at 0.
                    i |= 1;
                } else {
                    if (iDecodeElementIndex != 1) {
                        // Any index other than -1, 0 or 1 stops decoding with an exception.
                        throw new UnknownFieldException(iDecodeElementIndex);
                    }
                    strDecodeStringElement = compositeDecoderBeginStructure.decodeStringElement(descriptor2, 1);
                    i |= 2;
                }
            }
            jDecodeLongElement = jDecodeLongElement2;
            // The structure is ended before Offer is built, matching beginStructure above.
            compositeDecoderBeginStructure.endStructure(descriptor2);
            // Offer receives the presence mask together with the decoded values.
            return new Offer(i, jDecodeLongElement, strDecodeStringElement);
        }
        jDecodeLongElement = decodedId;
        compositeDecoderBeginStructure.endStructure(descriptor2);
        return new Offer(i, jDecodeLongElement, strDecodeStringElement);
    }

    @Override // kotlinx.serialization.KSerializer, kotlinx.serialization.SerializationStrategy, kotlinx.serialization.DeserializationStrategy
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override // kotlinx.serialization.SerializationStrategy
    public void serialize(Encoder encoder, Object obj) {
        Offer value = (Offer) obj;
        SerialDescriptor descriptor2 = getDescriptor();
        CompositeEncoder compositeEncoderBeginStructure = encoder.beginStructure(descriptor2);
        // Both elements are always written, in index order.
        compositeEncoderBeginStructure.encodeLongElement(descriptor2, 0, value.id);
        compositeEncoderBeginStructure.encodeStringElement(descriptor2, 1, value.token);
        compositeEncoderBeginStructure.endStructure(descriptor2);
    }

    @Override // kotlinx.serialization.internal.GeneratedSerializer
    public KSerializer[] typeParametersSerializers() {
        // Uses the interface's default implementation.
        return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
    }
}
