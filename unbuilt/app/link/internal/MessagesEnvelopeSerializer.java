/*
 * Converts MessagesEnvelope to and from kotlinx.serialization formats as a structure of two
 * required elements: index 0 is a list of messages and index 1 is a string. The static descriptor
 * fixes those indices, and serialize, deserialize and childSerializers all address elements by
 * them, so the three must change together. The list serializer comes lazily from
 * MessagesEnvelope.childSerializers.
 */
package app.link.internal;

import java.util.List;

import kotlin.Lazy;
import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerializationStrategy;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

import org.jetbrains.annotations.NotNull;

// Serializes and deserializes the MessagesEnvelope object with kotlinx.serialization.
public final class MessagesEnvelopeSerializer implements GeneratedSerializer {
   /**
    * Built in the static block before the descriptor, which needs it.
    */
   @NotNull
   public static final MessagesEnvelopeSerializer INSTANCE;

   // Describes the "messages" and "next" elements of MessagesEnvelope.
   @NotNull
   public static final PluginGeneratedSerialDescriptor descriptor;

   static {
      MessagesEnvelopeSerializer serializer = new MessagesEnvelopeSerializer();
      INSTANCE = serializer;
      // The element count 2 must equal the number of addElement calls below.
      PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("co.gartelor.link.polling.messages.MessagesEnvelope", (GeneratedSerializer)serializer, 2);
      // false marks the element as required rather than optional.
      serialDescriptor.addElement("messages", false);
      serialDescriptor.addElement("next", false);
      descriptor = serialDescriptor;
   }

   // Writes the fields of a MessagesEnvelope to the encoder.
   @Override
   public void serialize(@NotNull Encoder encoder, @NotNull Object value) {
      MessagesEnvelope envelope = (MessagesEnvelope) value;
      SerialDescriptor serialDesc = (SerialDescriptor)descriptor; // Get the descriptor for the MessagesEnvelope class
      CompositeEncoder output = encoder.beginStructure(serialDesc); // Begin the structure for the MessagesEnvelope instance
      // getValue resolves each lazy serializer on first use.
      Lazy[] children = MessagesEnvelope.childSerializers;   // Get the child serializers for the MessagesEnvelope class
      // Written in index order: messages, then next.
      output.encodeSerializableElement(serialDesc, 0, (SerializationStrategy) children[0].getValue(), envelope.messages); // Encode the messages
      output.encodeStringElement(serialDesc, 1, envelope.next);                                  // Encode the next
      output.endStructure(serialDesc);
   }

   // Method to deserialise the MessagesEnvelope object.
   @NotNull
   @Override
   public Object deserialize(@NotNull Decoder decoder) {
      SerialDescriptor serialDesc = (SerialDescriptor)descriptor;
      CompositeDecoder input = decoder.beginStructure(serialDesc);
      Lazy[] children = MessagesEnvelope.childSerializers;
      boolean isMutable = true;
      // Bit mask of elements read, 1 for messages and 2 for next, handed to the constructor with
      // the values.
      int flags = 0;

      List messages = null;
      String next = null;

      // When the format promises every element in order, both are read directly and the mask is
      // set to 3 (1 | 2) without index lookups.
      if (input.decodeSequentially()) {
         messages  = (List) input.decodeSerializableElement(serialDesc, 0, (DeserializationStrategy) children[0].getValue(), null);
         next = input.decodeStringElement(serialDesc, 1);
         flags = 3;
      } else {
         while(isMutable) {
            // -1 means no elements remain, which ends the loop.
            int decoderIndex = input.decodeElementIndex(serialDesc);
            if (decoderIndex != -1) {
               switch (decoderIndex) {
                  case 0:
                     // Passes any list read earlier as the previous value, for input that repeats
                     // the element.
                     messages = (List) input.decodeSerializableElement(serialDesc, 0, (DeserializationStrategy) children[0].getValue(), messages);
                     flags |= 1;
                     break;
                  case 1:
                     next = input.decodeStringElement(serialDesc, 1);
                     flags |= 2;
                     break;
                  default:
                     // An index outside 0..1 is rejected rather than skipped.
                     throw new UnknownFieldException(decoderIndex);
               }
            } else {
               isMutable = false;
            }
         }
      }
      // Called on both paths, after all elements are consumed.
      input.endStructure(serialDesc);
      // Missing elements stay null; example: input holding only next gives mask 2 and a null
      // messages list.
      return new MessagesEnvelope(flags, messages, next);
   }

   @NotNull
   @Override
   public KSerializer[] typeParametersSerializers() {
      return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
   }

   // Returns the serializers of the "messages" and "next" elements.
   @NotNull
   @Override
   public KSerializer[] childSerializers() {
      // Order matches the descriptor indices: the list serializer at 0, StringSerializer at 1.
      KSerializer[] serializers = new KSerializer[]{(KSerializer) MessagesEnvelope.childSerializers[0].getValue(), StringSerializer.INSTANCE};
      return serializers;
   }

   @NotNull
   @Override
   public SerialDescriptor getDescriptor() {
      return (SerialDescriptor)descriptor;
   }
}
