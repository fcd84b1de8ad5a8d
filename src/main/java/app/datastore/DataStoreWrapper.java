package app.datastore;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * Runs blocks against a store and exposes its {@link DataStoreApi}.
 */
public interface DataStoreWrapper extends DataAccess{
    public Object withReader(Function3 block, Continuation continuation);

    public DataStoreApi getApi();

    /**
     * The writer block takes two arguments and the reader block three; both calls may suspend.
     */
    public Object withWriter(Function2 block, Continuation continuation);
}
