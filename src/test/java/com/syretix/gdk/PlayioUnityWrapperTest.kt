/*
 * Tests the wrapper that Unity's C# calls. setUp sets the backend's URL key to game-1, resumes a
 * fresh activity and initializes the wrapper with client id game-1 at DEBUG log level. Init
 * fetches the entrypoint, stores the region and routes the client id's event URL to the backend.
 * Other tests cover stop and start, the advertising id flag in the gdk-app preferences, events
 * with user data and sequence headers, and time events sent as play data.
 */
package com.syretix.gdk

import android.content.Context
import com.google.gson.JsonParser
import com.syretix.gdk.client.manager.BaseUrlManager
import com.syretix.gdk.client.manager.RegionManager
import com.syretix.playio_unity_wrapper.PlayioConfig
import com.syretix.playio_unity_wrapper.PlayioUnityWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The jobs that Unity's C# runs through PlayioUnityWrapper. */
@RunWith(RobolectricTestRunner::class)
class PlayioUnityWrapperTest {
    /**
     * JUnit makes a new instance of the test class for each test, so each test gets its own
     * wrapper.
     */
    private val wrapper = PlayioUnityWrapper()
    private lateinit var context: Context

    @Before
    fun setUp() {
        backend.urlKey = "game-1"
        context = unityActivity()
        wrapper.init(PlayioConfig("game-1", PlayioConfig.LogLevel.DEBUG))
    }

    private fun body(received: gdkbackend.GdkBackend.Received) = JsonParser.parseString(received.body).asJsonObject

    @Test
    fun initFetchesEntrypointAndRoutesTheClientIdToItsUrls() {
        assertTrue(awaitReceived("/external").any { it.toString().startsWith("GET /external") })
        awaitTrue { RegionManager.getRegion() == "EU" }
        // The entrypoint answer maps game-1's event endpoint to the backend's /api/v1 path.
        assertEquals("${backend.origin}/api/v1", BaseUrlManager.getUrl("game-1", "event"))
    }

    @Test
    fun stopAndStartAreReportedByIsStopped() {
        assertFalse(wrapper.isStopped())
        wrapper.stop()
        assertTrue(wrapper.isStopped())
        wrapper.start()
        assertFalse(wrapper.isStopped())
    }

    @Test
    fun disablingAdvertisingIdIsStored() {
        wrapper.disableCollectAdvertisingIdentifier(true)
        // The choice is kept in the same gdk-app preferences that GdkTest uses for region and
        // version.
        assertTrue(context.getSharedPreferences("gdk-app", 0).getBoolean("disableCollectAdvertisingIdentifier", false))
    }

    @Test
    fun sendEventPostsItWithUserIdAttributesAndSequenceHeaders() {
        wrapper.setUserId("player-7")
        wrapper.setUserAttributes(hashMapOf<String, Any>("tier" to "gold"))
        wrapper.sendEvent("level_up", hashMapOf<String, Any>("level" to 3))
        val sent = awaitReceived("/callback/event") { it.body.contains("level_up") }.single()
        assertEquals("player-7", sent.userKey)
        // The user id goes out as the userKey header, and the sequence number header holds a
        // positive count.
        assertTrue(sent.userSn.toLong() > 0)
        val json = body(sent)
        assertEquals(3, json.getAsJsonObject("event").getAsJsonObject("properties").get("level").asInt)
        assertEquals("player-7", json.getAsJsonObject("user").get("userId").asString)
        assertEquals("gold", json.getAsJsonObject("user").getAsJsonObject("properties").get("tier").asString)
    }

    @Test
    fun timeEventIsPostedAsPlayData() {
        wrapper.onTimeEvent(1_000L, 61_000L)
        // start() runs the interval worker's first pass at once.
        wrapper.stop()
        wrapper.start()
        val play = body(awaitReceived("/callback/play").single())
        val time = play.getAsJsonArray("times")[0].asJsonObject
        // The start and end times pass through unchanged, and the package name is the app's own.
        assertEquals(context.packageName, time.get("packageName").asString)
        assertEquals(1_000L, time.get("startTime").asLong)
        assertEquals(61_000L, time.get("endTime").asLong)
    }
}
