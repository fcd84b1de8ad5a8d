/*
 * Declares four operations that take a Continuation and return Object, plus getFlow; read receives
 * a two-argument block and update a one-argument block.
 */
package app.datastore;

import kotlinx.coroutines.flow.Flow;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public interface DataStoreApi {
    public Object read(Function2 block, Continuation continuation);

    public Object update(Function1 block, Continuation continuation);
    public Object clear(Continuation continuation);
    public Object getVersion(Continuation continuation);
    public Flow getFlow();
}
