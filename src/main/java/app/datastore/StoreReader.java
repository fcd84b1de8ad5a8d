package app.datastore;

import kotlin.coroutines.Continuation;

/**
 * Gives read access to the stored data.
 */
public interface StoreReader extends DataAccess {
    /**
     * Returns the current data through the continuation, as a suspending call.
     */
    public Object snapshot(Continuation continuation);
}
