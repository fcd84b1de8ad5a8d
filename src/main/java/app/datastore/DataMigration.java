/*
 * Declares three migration steps, each taking a Continuation and returning a plain Object for the
 * coroutine-style caller to interpret.
 */
package app.datastore;

import kotlin.coroutines.Continuation;

/**
 * Migrates stored data.
 */
public interface DataMigration {
    public Object shouldMigrate(Object dataStore, Continuation continuation);
    public Object migrate(Object from, Continuation continuation);
    public Object cleanUp(Continuation continuation);
}
