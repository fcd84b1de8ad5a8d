package app.datastore;

/**
 * Something that can be closed: androidx.datastore.core's Closeable under this package's name.
 */
public interface DataAccess extends androidx.datastore.core.Closeable {
}
