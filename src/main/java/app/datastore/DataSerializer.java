package app.datastore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.coroutines.Continuation;

/**
 * Reads the stored value from a stream and writes it back to one.
 */
public interface DataSerializer {
    public Object getDefaultValue();

    /**
     * Reports undecodable input as CorruptionException; the continuation makes reading a
     * suspending call.
     */
    public Object readFrom(InputStream input, Continuation continuation) throws CorruptionException;

    public Object writeTo(Object value, OutputStream output, Continuation continuation) throws IOException;
}
