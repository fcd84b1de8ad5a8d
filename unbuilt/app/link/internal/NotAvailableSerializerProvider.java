/*
 * Returns the shared NotAvailableSerializer instance as a KSerializer.
 */
package app.link.internal;

import kotlinx.serialization.KSerializer;

public final class NotAvailableSerializerProvider {
    public final KSerializer getSerializer() {
        return NotAvailableSerializer.INSTANCE;
    }
}
