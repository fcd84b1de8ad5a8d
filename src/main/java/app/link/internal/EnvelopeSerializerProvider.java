/*
 * Stateless provider whose getter returns the static INSTANCE field of
 * LinkAvailabilityResponseSerializer.
 */
package app.link.internal;

import kotlinx.serialization.KSerializer;

import org.jetbrains.annotations.NotNull;

public final class EnvelopeSerializerProvider {
   // Returns the serializer for the LinkAvailabilityEnvelope.
   @NotNull
   public final KSerializer getSerializer() {
      return LinkAvailabilityResponseSerializer.INSTANCE;
   }
}
