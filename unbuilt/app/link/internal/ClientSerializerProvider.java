package app.link.internal;

import kotlinx.serialization.KSerializer;

import org.jetbrains.annotations.NotNull;

/**
 * Each call returns the same static SdkPreferencesSerializer instance.
 */
public final class ClientSerializerProvider {
   // Returns the serializer for the SdkPreferences.
   @NotNull
   public final KSerializer getSerializer() {
      return SdkPreferencesSerializer.instance;
   }
}
