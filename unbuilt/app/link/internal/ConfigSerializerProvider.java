/*
 * Stateless provider whose getter returns the static instance field of
 * RemoteConfigResponseSerializer.
 */
package app.link.internal;

import kotlinx.serialization.KSerializer;

import org.jetbrains.annotations.NotNull;

public final class ConfigSerializerProvider {
   // Returns the serializer for the RemoteConfigResponse.
   @NotNull
   public final KSerializer getSerializer() {
      return RemoteConfigResponseSerializer.instance;
   }
}
