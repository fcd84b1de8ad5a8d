/*
 * Stateless provider whose getter returns the static INSTANCE field of ErrorResponseSerializer.
 */
package app.link.internal;

import kotlinx.serialization.KSerializer;

import org.jetbrains.annotations.NotNull;

public final class ResponseSerializerProvider {
   // Returns the serializer for the ApiResponse.ErrorResponse.
   @NotNull
   public final KSerializer getSerializer() {
      return ErrorResponseSerializer.INSTANCE;
   }
}
