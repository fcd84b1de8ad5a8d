/*
 * Returns the shared EligibleSerializer instance as a KSerializer.
 */
package app.link.internal;

import kotlinx.serialization.KSerializer;

public final class EligibleSerializerProvider {
    public final KSerializer getSerializer() {
        return EligibleSerializer.INSTANCE;
    }
}
