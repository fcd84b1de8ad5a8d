/*
 * Tests NetworkClient's retry rules, SettingsStore's migration from a DataStore file, and
 * EventTracker's flush in chunks, all against the fake backend under Robolectric. setUp calls
 * unityActivity before every test. config() runs one GET of /link-account/config on Dispatchers.IO
 * and waits with awaitTrue until its Result is set, so every test uses one request path and counts
 * it with configRequests.
 */
package co.gartelor.link

import android.os.SystemClock
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import app.link.internal.ApiErrorException
import app.link.internal.EventTracker
import app.link.internal.HttpMethod
import app.link.internal.LinkStrategyResolver
import app.link.internal.LinkedStateStore
import app.link.internal.NetworkClient
import app.link.internal.SdkPreferences
import app.link.internal.SettingsStore
import app.link.internal.TrackingEvent
import app.link.internal.TrackingEventsListDto
import co.gartelor.link.api.GartelorLogger
import com.google.gson.JsonParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The rules of the linking SDK's transport and storage. */
@RunWith(RobolectricTestRunner::class)
class LinkDataTest {
    private val logger = GartelorLogger.Companion.noOpLogger
    private val dir: File get() = RuntimeEnvironment.getApplication().filesDir

    @Before
    fun setUp() {
        unityActivity()
    }

    private fun config(): Result<Any?> {
        var result: Result<Any?>? = null
        CoroutineScope(Dispatchers.IO).launch {
            // runCatching turns an ApiErrorException into a failed Result that the test can
            // inspect, instead of leaving it in the launched coroutine.
            result = runCatching {
                NetworkClient(emptyMap(), logger).callWithDefaults(backend.origin + "/v1", "/link-account/config", HttpMethod.GET) { it }
            }
        }
        awaitTrue { result != null }
        return result!!
    }

    private fun configRequests() = backend.received.count { it.path.endsWith("/link-account/config") }

    @Test
    fun onlyServerErrorsAndRateLimitsAreRetried() {
        backend.failPath = "/link-account/config"
        backend.failStatus = 503
        backend.failCount = 2
        // Two 503 responses followed by a success give three requests, so server errors are
        // retried.
        assertTrue(config().isSuccess)
        assertEquals(3, configRequests())

        backend.received.clear()
        backend.failStatus = 404
        backend.failCount = 5
        // A 404 is not retried: one request only, even though failCount would allow five failures,
        // and the failure surfaces as ApiErrorException.
        assertTrue(config().exceptionOrNull() is ApiErrorException)
        assertEquals(1, configRequests())
    }

    @Test
    fun retryAfterSetsTheWait() {
        backend.failPath = "/link-account/config"
        backend.failStatus = 429
        // Retry-After is "7" seconds, so at least 7000 ms of uptime must pass before the second
        // and final request.
        backend.retryAfter = "7"
        backend.failCount = 1
        val start = SystemClock.uptimeMillis()
        assertTrue(config().isSuccess)
        assertTrue(SystemClock.uptimeMillis() - start >= 7_000)
        assertEquals(2, configRequests())
    }

    @Test
    fun legacySettingsAreMigratedOnce() {
        val legacy = File(dir, "datastore/legacy.preferences_pb")
        runBlocking {
            PreferenceDataStoreFactory.create(produceFile = { legacy }).edit {
                it[stringPreferencesKey("endpoints_base_url")] = "https://legacy.example/api"
                it[stringPreferencesKey("linking_strategy")] = "webview"
                it[booleanPreferencesKey("is_limit_ad_tracking")] = true
            }
        }
        val file = File(dir, "gartelor_link/migrated.json")
        // All three legacy keys carry over and the DataStore file is deleted. A second store then
        // loads equal settings with the legacy file gone, which shows they were written to the
        // JSON file.
        val settings = SettingsStore(file, legacy).loadSettings()
        assertEquals("https://legacy.example/api", settings.endpointsBaseUrl)
        assertEquals("webview", settings.linkingStrategy)
        assertTrue(settings.isLimitAdTracking)
        assertFalse(legacy.exists())
        assertEquals(settings, SettingsStore(file, legacy).loadSettings())
    }

    @Test
    fun eventsAreSentInChunksOfAHundred() {
        // The legacy file "none" does not exist, so there is nothing to migrate. The saved
        // endpointsBaseUrl points the tracker's posts at the fake backend.
        val settings = SettingsStore(File(dir, "gartelor_link/chunks.json"), File(dir, "none"))
        settings.saveSettings(SdkPreferences(endpointsBaseUrl = backend.origin))
        val client = NetworkClient(emptyMap(), logger)
        val storage = LinkedStateStore(File(dir, "gartelor_link/chunks-events.json"))
        // A flush of 250 queued events must post three batches, 100, 100 and 50, and leave the
        // queue file empty.
        storage.write(TrackingEventsListDto(events = (1..250).map {
            TrackingEvent(eventType = "event_$it", timestamp = it.toLong(), payload = buildJsonObject {})
        }))
        val tracker = EventTracker(CoroutineScope(Dispatchers.Default), storage, client,
            LinkStrategyResolver(client, settings, logger, "key", "pkg"), logger)
        runBlocking { tracker.flush("test") }
        val posts = backend.received.filter { it.path.endsWith("/link-account/user-events") }
        assertEquals(listOf(100, 100, 50), posts.map { JsonParser.parseString(it.body).asJsonObject.getAsJsonArray("events").size() })
        assertTrue(storage.read().events.isEmpty())
    }
}
