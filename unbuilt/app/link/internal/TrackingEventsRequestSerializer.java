/*
 * Converts TrackingEventsRequest to and from kotlinx.serialization formats as a structure with one
 * required element, index 0, holding the events list. The static block builds the shared instance
 * and then the descriptor that refers to it. serialize and deserialize address the element through
 * that descriptor, and its list serializer is taken lazily from
 * TrackingEventsRequest.childSerializers.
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

import org.jetbrains.annotations.NotNull;

// Serializes and deserializes the TrackingEventsRequest object with kotlinx.serialization.
public final class TrackingEventsRequestSerializer implements GeneratedSerializer {
   // Shared instance of the TrackingEventsRequestSerializer.
   @NotNull
   public static final TrackingEventsRequestSerializer INSTANCE;

   // Describes the "events" element of TrackingEventsRequest.
   @NotNull
   public static final PluginGeneratedSerialDescriptor descriptor;

   static {
      // The instance must exist before the descriptor, which takes it as its owner serializer.
      TrackingEventsRequestSerializer serializer = new TrackingEventsRequestSerializer();
      INSTANCE = serializer;
      // Element count 1 matches the single addElement call.
      PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("co.gartelor.link.tracking.TrackingEventsRequest", (GeneratedSerializer)serializer, 1);
      // false makes events required rather than optional.
      serialDescriptor.addElement("events", false);
      descriptor = serialDescriptor;
   }

   // Writes the fields of a TrackingEventsRequest to the encoder.
   @Override
   public void serialize(@NotNull Encoder encoder, @NotNull Object value) {
      TrackingEventsRequest request = (TrackingEventsRequest) value;
      SerialDescriptor serialDesc = (SerialDescriptor)descriptor; // Get the descriptor for the TrackingEventsRequest class
      CompositeEncoder output = encoder.beginStructure(serialDesc); // Begin the structure for the TrackingEventsRequest instance
      Lazy[] children = TrackingEventsRequest.childSerializers;   // Get the child serializers for the TrackingEventsRequest class
      // The lazy list serializer is resolved by getValue on first use.
      output.encodeSerializableElement(serialDesc, 0, (SerializationStrategy) children[0].getValue(), request.events); // Encode the events
      output.endStructure(serialDesc);
   }

   // Method to deserialise the TrackingEventsRequest object.
   @NotNull
   @Override
   public Object deserialize(@NotNull Decoder decoder) {
      SerialDescriptor serialDesc = (SerialDescriptor)descriptor;
      CompositeDecoder input = decoder.beginStructure(serialDesc);
      Lazy[] children = TrackingEventsRequest.childSerializers;
      boolean isMutable = true;
      // Bit 1 records that events was read; the mask goes to the constructor with the list.
      int flags = 0;

      List events = null;

      // With sequential decoding the single element is read directly and the mask is set to 1.
      if (input.decodeSequentially()) {
         events  = (List) input.decodeSerializableElement(serialDesc, 0, (DeserializationStrategy) children[0].getValue(), null);
         flags = 1;
      } else {
         while(isMutable) {
            // Returns -1 once no elements remain, which ends the loop.
            int decoderIndex = input.decodeElementIndex(serialDesc);
            if (decoderIndex != -1) {
               switch (decoderIndex) {
                  case 0:
                     // A repeated events element is decoded with the earlier list passed as the
                     // previous value.
                     events = (List) input.decodeSerializableElement(serialDesc, 0, (DeserializationStrategy) children[0].getValue(), events);
                     flags |= 1;
                     break;
                  default:
                     // Any index other than 0 fails decoding.
                     throw new UnknownFieldException(decoderIndex);
               }
            } else {
               isMutable = false;
            }
         }
      }
      // Runs after either path has consumed the element.
      input.endStructure(serialDesc);
      // Example: input with no events element leaves events null and the mask 0.
      return new TrackingEventsRequest(flags, events);
   }

   @NotNull
   @Override
   public KSerializer[] typeParametersSerializers() {
      return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
   }

   // Returns the serializer of the "events" element.
   @NotNull
   @Override
   public KSerializer[] childSerializers() {
      // Single entry, at the index the descriptor gives events.
      KSerializer[] serializers = new KSerializer[]{(KSerializer) TrackingEventsRequest.childSerializers[0].getValue()};
      return serializers;
   }

   @NotNull
   @Override
   public SerialDescriptor getDescriptor() {
      return (SerialDescriptor)descriptor;
   }
}
