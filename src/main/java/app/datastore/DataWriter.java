/*
 * Single operation: write runs a two-argument block with a Continuation.
 */
package app.datastore;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public interface DataWriter {
    public Object write(Function2 block, Continuation continuation);
}
