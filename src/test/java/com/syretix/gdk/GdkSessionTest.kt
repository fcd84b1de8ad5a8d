/*
 * Checks session events across the activity lifecycle with session logging enabled. Because
 * sessions start once per process, the first launch reports an install event instead of a session
 * start; stopping the activity then ends the session, and starting it again begins a new one.
 * unityActivity clears the backend's log, so names sees only this test's events, in the order
 * received.
 */
package com.syretix.gdk

import android.app.Activity
import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Session tracking, which starts once per process: the first init in this JVM. */
@RunWith(RobolectricTestRunner::class)
class GdkSessionTest {
    private fun names() = backend.receivedAt("/callback/event").map {
        com.google.gson.JsonParser.parseString(it.body).asJsonObject.getAsJsonObject("event").get("name").asString
    }

    @Test
    fun sessionOfInitIsStartedThenEndedAfterTheTimeoutAndANewOneStarts() {
        unityActivity()
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val config = GDKConfig.Builder()
            .setSessionLoggingOptions(GDKConfig.SessionLoggingOption.Enabled(1, 0)).build()
        GDK.init(controller.get().application as Application, config)
        // The first launch reports the install in place of the session start.
        awaitReceived("/callback/event") { it.body.contains("GDK_install") }

        controller.pause().stop()
        awaitReceived("/callback/event") { it.body.contains("GDK_sessionEnd") }
        controller.start().resume()
        awaitReceived("/callback/event") { it.body.contains("GDK_sessionStart") }
        assertEquals(listOf("GDK_install", "GDK_sessionEnd", "GDK_sessionStart"), names())
    }
}
