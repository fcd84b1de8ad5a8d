package app.link.internal;

import kotlinx.serialization.KSerializer;

import org.jetbrains.annotations.NotNull;

/**
 * Each call returns the same static TrackingEventsListSerializer instance.
 */
public final class StateSerializerProvider {
   // Returns the serializer for the TrackingEventsList.
   @NotNull
   public final KSerializer getSerializer() {
      return TrackingEventsListSerializer.INSTANCE;
   }
}
