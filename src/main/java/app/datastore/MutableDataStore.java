package app.datastore;

import kotlin.coroutines.Continuation;

/**
 * A {@link StoreReader} that can also be given a new value.
 */
public interface MutableDataStore extends StoreReader{

    /**
     * Replaces the stored value as a suspending call; the result comes back through the
     * continuation.
     */
    public Object update(Object value, Continuation continuation);


}
