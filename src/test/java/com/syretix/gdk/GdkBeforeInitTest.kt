/*
 * Checks that SDK calls made before init throw IllegalStateException, and that an old database is
 * upgraded so the sequence table works, a new user's first number being 1.
 */
package com.syretix.gdk

import android.database.sqlite.SQLiteDatabase
import com.syretix.gdk.client.db.GDKDatabase
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GdkBeforeInitTest {
    @Test
    fun callsBeforeInitThrow() {
        assertFalse(GDK.isInitialized())
        assertThrows(IllegalStateException::class.java) { GDK.trackEvent("early", JSONObject()) }
        assertThrows(IllegalStateException::class.java) { GDK.start() }
        assertThrows(IllegalStateException::class.java) { GDK.login("token") {} }
    }

    @Test
    fun anOldDatabaseIsMigratedStepByStep() {
        val context = RuntimeEnvironment.getApplication()
        // A version-2 database with only a messages table, so opening it with GDKDatabase must run
        // each upgrade step from there.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("db_gdk").apply { parentFile!!.mkdirs() }, null).apply {
            execSQL("CREATE TABLE messages (id TEXT)")
            version = 2
            close()
        }
        assertEquals(1L, GDKDatabase(context).getUserSequenceDao().getNextSequence("u").getOrThrow())
    }
}
