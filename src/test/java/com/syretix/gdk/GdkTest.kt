/*
 * Exercises the SDK's public calls against the backend: login, play data, routing URLs by key,
 * retries, the interval worker's queue, per-user sequence numbers, region storage, the pseudo id
 * and the app update event. setUp clears the URL key, sets the region to EU and resumes a fresh
 * activity before each test. Sent requests are checked with awaitReceived, which also advances the
 * clocks.
 */
package com.syretix.gdk

import android.content.Context
import com.google.gson.JsonParser
import com.syretix.gdk.client.api.model.LoginResponse
import com.syretix.gdk.client.manager.RegionManager
import com.syretix.gdk.client.manager.UserInfoManager
import com.syretix.gdk.client.play.model.TimeInput
import com.syretix.gdk.client.worker.RealIntervalWorker
import com.syretix.gdk.client.worker.common.WorkerTask
import com.syretix.gdk.client.worker.db.WorkerDatabase
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/** GDK's own calls, and the rules its jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class GdkTest {
    private lateinit var context: Context

    @Before
    fun setUp() {
        backend.urlKey = ""
        backend.region = "EU"
        context = unityActivity()
    }

    /**
     * Init with the default config; appUpdateIsReportedOnce calls it twice.
     */
    private fun init() = GDK.init(context.applicationContext as android.app.Application, GDKConfig.Builder().build())

    @Test
    fun loginHandsTheSessionToTheCallback() {
        init()
        var answer: Any? = null
        GDK.login("token-1") { answer = it }
        awaitTrue { answer != null }
        @Suppress("UNCHECKED_CAST")
        assertEquals("session-token-1", (answer as Result<LoginResponse>).getOrThrow().session)
        assertEquals("{\"token\":\"token-1\"}", backend.receivedAt("/account/signin").single().body)
    }

    @Test
    fun touchesGoOutWithThePlayData() {
        init()
        GDK.onTouchEvent(10.0, 20.5)
        GDK.onTimeEvent("com.example.game", 0L, 5_000L)
        // Stopping and starting makes the worker run a pass at once, which sends the touch and
        // time entries together as one play request.
        GDK.stop()
        GDK.start()
        val play = JsonParser.parseString(awaitReceived("/callback/play").single().body).asJsonObject
        val touch = play.getAsJsonArray("touches")[0].asJsonObject.getAsJsonObject("position")
        assertEquals(10.0, touch.get("x").asDouble, 0.0)
        assertEquals(20.5, touch.get("y").asDouble, 0.0)
        assertEquals("com.example.game", play.getAsJsonArray("times")[0].asJsonObject.get("packageName").asString)
    }

    @Test
    fun urlKeyPicksTheRouteOfItsUrls() {
        backend.region = "ROUTED"
        init()
        // The entrypoint's answer (region, then URLs) replaces the URLs: it comes first.
        awaitTrue { RegionManager.getRegion() == "ROUTED" }
        // The pause lets the entrypoint's URLs be stored first, so they cannot overwrite the ones
        // set below.
        Thread.sleep(200)
        // Under key alt, the event endpoint's entry wins over the default entry for every
        // endpoint, so events go to the backend's /alt path.
        GDK.setUrls(mapOf("alt" to mapOf("*" to "https://unused.invalid/api", "event" to "${backend.origin}/alt")))
        GDK.setUrlKey("alt")
        GDK.trackEvent("routed", JSONObject())
        assertEquals("/alt/callback/event", awaitReceived("/callback/event") { it.body.contains("routed") }.single().path)
    }

    @Test
    fun failedSendIsRetried() {
        init()
        // Once this event is through, so are the ones init queued before it.
        GDK.trackEvent("warm_up", JSONObject())
        awaitReceived("/callback/event") { it.body.contains("warm_up") }
        // The backend fails the next request once, and the retry must send the same body again.
        backend.failures = 1
        GDK.trackEvent("retried", JSONObject())
        val sent = awaitReceived("/callback/event", 2) { it.body.contains("retried") }
        assertEquals(sent[0].body, sent[1].body)
    }

    @Test
    fun itemsWaitForTheirTaskToBeRegistered() {
        // An item added under a task name with no task registered must stay queued while the
        // worker runs, then go to the task once it is registered.
        val worker = RealIntervalWorker(Executors.newSingleThreadExecutor(), WorkerDatabase(context).workerQueue(3), 500L, 48, 1L)
        worker.add("late", TimeInput("queued.first", 0L, 1L))
        worker.start()
        Thread.sleep(1_000)
        val got = CopyOnWriteArrayList<TimeInput>()
        worker.registerTask("late", TimeInput::class.java, object : WorkerTask<List<TimeInput>> {
            override suspend fun execute(item: List<TimeInput>) = Result.success(item).also { got.addAll(item) }
        })
        awaitTrue { got.isNotEmpty() }
        worker.stop()
        assertEquals(listOf(TimeInput("queued.first", 0L, 1L)), got)
    }

    @Test
    fun sequenceNumberRisesPerUser() {
        init()
        GDK.trackEvent("warm_up", JSONObject())
        awaitReceived("/callback/event") { it.body.contains("warm_up") }
        GDK.setUserId("a")
        GDK.trackEvent("seq_one", JSONObject())
        GDK.trackEvent("seq_two", JSONObject())
        // Sorted because the two events may arrive in either order; user a's numbers are 1 and 2,
        // and user b starts again at 1.
        val a = awaitReceived("/callback/event", 2) { it.body.contains("seq_") }.map { it.userSn.toLong() }.sorted()
        assertEquals(listOf(1L, 2L), a)
        GDK.setUserId("b")
        GDK.trackEvent("seq_b", JSONObject())
        assertEquals("1", awaitReceived("/callback/event") { it.userKey == "b" }.single().userSn)
    }

    @Test
    fun unsupportedRegionClearsTheStoredRegion() {
        context.getSharedPreferences("gdk-app", 0).edit().putString("region", "EU").commit()
        // The entrypoint reports no region, so the region stored earlier must be cleared from
        // memory and from the preferences.
        backend.region = null
        init()
        awaitReceived("/external")
        awaitTrue { RegionManager.getRegion() == null }
        assertEquals(null, context.getSharedPreferences("gdk-app", 0).getString("region", null))
    }

    @Test
    fun pseudoIdStaysAcrossLaunches() {
        // Two separate managers on the same context report the same pseudo id, so it is not
        // generated anew for each instance.
        assertEquals(UserInfoManager(context).pseudoId, UserInfoManager(context).pseudoId)
    }

    @Test
    fun appUpdateIsReportedOnce() {
        // The stored version 41 and the installed 42 differ, so init reports an update carrying
        // 42.
        context.getSharedPreferences("gdk-app", 0).edit().putInt("appVersionCode", 41).commit()
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionCode = 42
        init()
        val update = awaitReceived("/callback/event") { it.body.contains("GDK_appUpdate") }.single()
        assertEquals(42, JsonParser.parseString(update.body).asJsonObject
            .getAsJsonObject("event").getAsJsonObject("properties").get("versionCode").asInt)
        init()
        GDK.trackEvent("after_second_init", JSONObject())
        awaitReceived("/callback/event") { it.body.contains("after_second_init") }
        // The second init reports no update; waiting for after_second_init first shows that its
        // events have been sent.
        assertEquals(1, backend.receivedAt("/callback/event").count { it.body.contains("GDK_appUpdate") })
    }
}
