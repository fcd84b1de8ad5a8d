package app.datastore;

import kotlin.coroutines.Continuation;

/**
 * Handles a {@link CorruptionException} raised while reading stored data.
 */
public interface CorruptionHandler {
    /**
     * Receives the exception raised while reading; the continuation makes handling a suspending
     * call.
     */
    public Object handle(CorruptionException exception, Continuation continuation);
}
