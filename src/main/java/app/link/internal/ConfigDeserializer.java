/*
 * Writes and describes values through NotAvailable's companion serializer, so its output and shape
 * match that serializer; only the reading side differs.
 */
package app.link.internal;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

// Always yields a new NotAvailable without reading any input.
public final class ConfigDeserializer implements KSerializer {
    public static final ConfigDeserializer INSTANCE = new ConfigDeserializer();

    public ConfigDeserializer() {
    }

    @Override
    public Object deserialize(Decoder decoder) {
        // Every call returns a distinct object, each holding the same fixed status string.
        return new NotAvailable("unknown_status");
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
        // A value that is not a NotAvailable fails the cast with ClassCastException.
        NotAvailable.Companion.serializer().serialize(encoder, (NotAvailable) value);
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return NotAvailable.Companion.serializer().getDescriptor();
    }
}
