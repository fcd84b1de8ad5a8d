package app.link.internal;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

import org.jetbrains.annotations.NotNull;

// FeatureFlagsSerializer is responsible for serialising and deserialising the FeatureFlags object.
public final class FeatureFlagsSerializer implements GeneratedSerializer {
   // Shared instance of the FeatureFlagsSerializer.
   @NotNull
   public static final FeatureFlagsSerializer INSTANCE;

   // Describes the single optional "displayPayoutStructure" element of FeatureFlags.
   @NotNull
   public static final PluginGeneratedSerialDescriptor descriptor;

   static {
      FeatureFlagsSerializer serializer = new FeatureFlagsSerializer();
      INSTANCE = serializer;
      PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("co.gartelor.link.linking.availability.FeatureFlags", (GeneratedSerializer)serializer, 1);
      // true marks the element as optional, so input may leave it out.
      serialDescriptor.addElement("displayPayoutStructure", true);
      descriptor = serialDescriptor;
   }

   // Writes the fields of a FeatureFlags to the encoder.
   @Override
   public void serialize(@NotNull Encoder encoder, @NotNull Object value) {
      FeatureFlags flags = (FeatureFlags) value;
      SerialDescriptor serialDesc = (SerialDescriptor)descriptor; // Get the descriptor for the FeatureFlags class
      CompositeEncoder output = encoder.beginStructure(serialDesc);  // Begin the structure for the FeatureFlags instance
      // The field is only written when defaults are encoded or it differs from its default (false).
      if (output.shouldEncodeElementDefault((SerialDescriptor)descriptor, 0) || flags.displayPayoutStructure ) {
         output.encodeBooleanElement((SerialDescriptor)descriptor, 0, flags.displayPayoutStructure);
      }
      output.endStructure((SerialDescriptor)descriptor); // End the structure for the FeatureFlags instance
   }

   // Method to deserialise the FeatureFlags object.
   @NotNull
   @Override
   public Object deserialize(@NotNull Decoder decoder) {
      SerialDescriptor serialDesc = (SerialDescriptor)descriptor;
      CompositeDecoder input = decoder.beginStructure(serialDesc);
      boolean isMutable = true;
      int presentFlags = 0;
      // Stays false when the element is absent; presentFlags bit 1 tells the constructor whether
      // it was read.
      boolean displayPayoutStructure = false;
      // In sequential mode the element is always supplied, so presentFlags is set to 1 directly.
      if (input.decodeSequentially()) {
         displayPayoutStructure = input.decodeBooleanElement((SerialDescriptor)descriptor, 0);
         presentFlags = 1;
      }
      else {
         while(isMutable) {
            // Elements arrive in any order until -1 (DECODE_DONE); a repeated element overwrites
            // the earlier value.
            int decoderIndex = input.decodeElementIndex((SerialDescriptor)descriptor);
            if (decoderIndex != -1) {
               switch(decoderIndex) {
               case 0:
                  displayPayoutStructure = input.decodeBooleanElement((SerialDescriptor)descriptor, 0);
                  presentFlags |= 1;
                  break;
               default:
                  // Any index other than 0 fails instead of being skipped.
                  throw new UnknownFieldException(decoderIndex);
               }
            }
            else {
               isMutable = false;
            }
         }
      }
      // Must follow the loop so the decoder can close the object before it is built.
      input.endStructure((SerialDescriptor)descriptor);
      return new FeatureFlags(presentFlags, displayPayoutStructure);
   }

   @NotNull
   @Override
   public KSerializer[] typeParametersSerializers() {
      return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
   }

   // Returns the serializer of the "displayPayoutStructure" element.
   @NotNull
   @Override
   public KSerializer[] childSerializers() {
      // One entry, matching the descriptor's single element.
      KSerializer[] serializers = new KSerializer[]{(KSerializer) BooleanSerializer.INSTANCE};
      return serializers;
   }

   @NotNull
   @Override
   public SerialDescriptor getDescriptor() {
      return (SerialDescriptor)descriptor;
   }
}
