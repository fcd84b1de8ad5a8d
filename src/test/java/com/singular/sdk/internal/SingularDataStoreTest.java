/*
 * Tests a named key-value store that takes over SharedPreferences of the same name. On first read
 * it moves the old values into a preferences_pb file under datastore in the files directory and
 * empties the old preferences. get returns one cached instance per name. Typed getters return the
 * given default when the key is missing or holds another type. preload starts the same migration
 * in the background.
 */
package com.singular.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SingularDataStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Polls up to 100 times 50 ms apart, about five seconds, then asserts, so a condition that is
     * still false fails the test here.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void storeMigratesSharedPreferencesThenPutsGetsAndRemoves() throws Exception {
        SharedPreferences legacy = context.getSharedPreferences("s1-store", Context.MODE_PRIVATE);
        // commit writes synchronously, so the values are on disk before the store is opened.
        legacy.edit().putString("install_id", "old").putInt("launches", 4).commit();

        SingularDataStore store = SingularDataStore.get(context, "s1-store");
        assertSame(store, SingularDataStore.get(context, "s1-store"));
        assertEquals("old", store.getString("install_id", null));
        assertEquals(4, store.getInt("launches", 0));
        // The old preferences are empty after the first read: the values were moved, not copied.
        assertTrue(legacy.getAll().isEmpty());

        store.putBoolean("opted_in", true);
        store.putInt("launches", 5);
        store.putLong("first_seen", 1234567890123L);
        store.putString("install_id", "new");
        assertTrue(store.getBoolean("opted_in", false));
        assertEquals(5, store.getInt("launches", 0));
        assertEquals(1234567890123L, store.getLong("first_seen", 0L));
        assertEquals("new", store.getString("install_id", null));
        assertEquals(7L, store.getLong("missing", 7L));
        // A getter for a different type returns the default, for example install_id holds a
        // string, so getInt returns -1.
        assertEquals(-1, store.getInt("install_id", -1));
        assertEquals(-1L, store.getLong("install_id", -1L));
        assertFalse(store.getBoolean("install_id", false));
        assertEquals("none", store.getString("launches", "none"));

        assertTrue(store.contains("first_seen"));
        store.remove("first_seen");
        assertFalse(store.contains("first_seen"));
        assertEquals(-1L, store.getLong("first_seen", -1L));
        assertNull(store.getString("missing", null));

        File file = new File(context.getFilesDir(), "datastore/s1-store.preferences_pb");
        // The file is written asynchronously, hence the wait.
        await(file::isFile);
    }

    @Test
    public void preloadRunsTheMigrationInTheBackground() throws Exception {
        SharedPreferences legacy = context.getSharedPreferences("preloaded", Context.MODE_PRIVATE);
        legacy.edit().putBoolean("consent", true).commit();
        SingularDataStore store = SingularDataStore.get(context, "preloaded");
        store.preload();
        // The migration finishes without any read from the store.
        await(() -> legacy.getAll().isEmpty());
        assertTrue(store.getBoolean("consent", false));
    }
}
