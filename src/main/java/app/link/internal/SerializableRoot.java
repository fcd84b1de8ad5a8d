package app.link.internal;

import kotlinx.serialization.Serializable;

/**
 Serialized with LinkAvailabilityResponseSerializer.
 */
@Serializable(with = LinkAvailabilityResponseSerializer.class)
public abstract class SerializableRoot {
   /**
    * Returns the same serializer the annotation names, so both ways of looking it up agree.
    */
   public static final EnvelopeSerializerProvider serializerProvider = new EnvelopeSerializerProvider();
}
