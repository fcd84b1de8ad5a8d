package app.datastore;

import java.io.IOException;

/**
 * Stored data that cannot be decoded, as androidx.datastore.core's CorruptionException (which is
 * final, so this package has its own).
 */
public class CorruptionException extends IOException {
}
