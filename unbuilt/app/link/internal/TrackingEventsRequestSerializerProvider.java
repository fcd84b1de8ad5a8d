/*
 * Returns the shared TrackingEventsRequestSerializer instance as a KSerializer.
 */
package app.link.internal;

import kotlinx.serialization.KSerializer;

public final class TrackingEventsRequestSerializerProvider {
    public final KSerializer getSerializer() {
        return TrackingEventsRequestSerializer.INSTANCE;
    }
}
