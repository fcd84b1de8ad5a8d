/*
 * Returns the shared BlockedResponseSerializer instance as a KSerializer.
 */
package app.link.internal;

import kotlinx.serialization.KSerializer;

public final class BlockedResponseSerializerProvider {
    public final KSerializer getSerializer() {
        return BlockedResponseSerializer.INSTANCE;
    }
}
