/*
 * Returns the shared MessagesEnvelopeSerializer instance as a KSerializer.
 */
package app.link.internal;

import kotlinx.serialization.KSerializer;

public final class MessagesEnvelopeSerializerProvider {
    public final KSerializer getSerializer() {
        return MessagesEnvelopeSerializer.INSTANCE;
    }
}
