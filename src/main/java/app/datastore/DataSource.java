package app.datastore;

import kotlinx.coroutines.flow.Flow;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

/**
 * Provides the data as a {@link Flow} and updates it through a transform.
 */

public interface DataSource {

    /**
     * Changes the data by applying a two-argument transform, as a suspending call.
     */
    public Object updateData(Function2 transform, Continuation continuation);

    public Flow getData();
}
