package app.link.internal;

import kotlinx.serialization.KSerializer;

import org.jetbrains.annotations.NotNull;

/**
 * Each call returns the same static LinkedResponseSerializer instance.
 */
public final class ActionSerializerProvider {
   // Returns the serializer for the LinkedResponse.
   @NotNull
   public final KSerializer getSerializer() {
      return LinkedResponseSerializer.INSTANCE;
   }
}
