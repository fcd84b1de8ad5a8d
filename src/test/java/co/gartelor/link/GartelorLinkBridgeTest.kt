/*
 * Each test creates a Unity-like activity and drives GartelorLinkBridge with the JSON strings the
 * C# side would pass. It then checks the messages that sent returns for a given Unity method name
 * and the requests the fake backend received. Because the bridge works asynchronously, assertions
 * are preceded by awaitTrue or awaitInitDone.
 */
package co.gartelor.link

import co.gartelor.link.bridge.GartelorLinkBridge
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** What Unity's C# calls on the bridge, and what the GartelorLink object hears back. */
@RunWith(RobolectricTestRunner::class)
class GartelorLinkBridgeTest {
    @Test
    fun initializeReportsTheStatusOnceWithItsAvailability() {
        val activity = unityActivity()
        initToStatus(activity, "eligible")
        awaitTrue { backend.received.any { it.path.endsWith("/link-account/state") } }
        // There must be exactly one status message, with both can-show flags false for an eligible
        // user.
        assertEquals(listOf("{\"status\":\"eligible\",\"reason\":null,\"canShowRewardHub\":false,\"canShowOffer\":false}"),
            sent("OnStatusChanged"))
        val config = backend.received.first { it.path.contains("/link-account/config") }
        // The integration key and gaid from the initialize request must appear as headers on the
        // config request, with the platform reported as unity_android.
        assertEquals("key-1", config.headers["X-Integration-Key"])
        assertEquals("gaid-1", config.headers["X-Gaid"])
        assertEquals("unity_android", config.headers["X-Sdk-Platform"])
        assertTrue(sent("OnNativeLog").any { it.contains("\"message\":\"Initialization started\"") })
    }

    @Test
    fun anUnknownStatusReadsAsNotAvailable() {
        val activity = unityActivity()
        // "suspended" is a status the SDK does not know. It must arrive as notAvailable with
        // reason unknown_status, not as an error.
        backend.status = "suspended"
        initToStatus(activity, "notAvailable")
        assertEquals(listOf("{\"status\":\"notAvailable\",\"reason\":\"unknown_status\",\"canShowRewardHub\":false,\"canShowOffer\":false}"),
            sent("OnStatusChanged"))
    }

    @Test
    fun initializeRefusesMalformedOrInvalidRequests() {
        val activity = unityActivity()
        // There is no wait before this assertion, so the parse error must already be recorded by
        // the time initSdk returns.
        initSdk(activity, "{not json")
        assertEquals(listOf("{\"code\":\"invalidConfiguration\",\"message\":\"Failed to parse initialize request\"}"), sent("OnError"))
        // A blank integration key parses but fails validation. The error arrives later, and no
        // request may reach the backend.
        initSdk(activity, """{"integrationKey":" "}""")
        awaitTrue { sent("OnError").size == 2 }
        awaitInitDone()
        assertTrue(sent("OnError")[1].startsWith("{\"code\":\"invalidConfiguration\""))
        assertTrue(backend.received.isEmpty())
    }

    @Test
    fun trackingCallsArePostedAsEvents() {
        val activity = unityActivity()
        initToStatus(activity, "eligible", "key-track")
        // Each tracking call maps to one event type. Popup events carry {}, while the others carry
        // the fields given here.
        GartelorLinkBridge.trackNotificationClick("n-1")
        GartelorLinkBridge.trackNotificationsShow("""{"notificationIds":["n-1","n-2"]}""")
        GartelorLinkBridge.trackPopupShow()
        GartelorLinkBridge.trackPopupCtaClick()
        GartelorLinkBridge.trackPopupDismiss()
        GartelorLinkBridge.trackPromoLoad("promo-9")
        GartelorLinkBridge.trackPromoClick("linked")
        awaitTrue { backend.eventTypes().contains("link_promo_click") }
        val events = backend.events().associate { it.get("eventType").asString to it.getAsJsonObject("payload").toString() }
        assertEquals("{\"notificationId\":\"n-1\"}", events["link_notification_click"])
        assertEquals("{\"notificationIds\":[\"n-1\",\"n-2\"]}", events["link_notifications_show"])
        assertEquals("{}", events["link_popup_show"])
        assertEquals("{}", events["link_popup_cta_click"])
        assertEquals("{}", events["link_popup_dismiss"])
        assertEquals("{\"promoId\":\"promo-9\"}", events["link_promo_load"])
        assertEquals("{\"state\":\"linked\"}", events["link_promo_click"])
        // Every posted event also needs an event_id and a timestamp greater than zero.
        assertTrue(backend.events().all { it.has("event_id") && it.get("timestamp").asLong > 0 })
    }

    @Test
    fun badTrackingInputIsReportedOrIgnored() {
        val activity = unityActivity()
        initToStatus(activity, "eligible", "key-bad-track")
        // "[1,2]" has no notificationIds object, so it yields one unexpected error. The unknown
        // promo state "sparkly" is then dropped without an event or a second error.
        // link_popup_show is awaited to show that the later calls were processed.
        GartelorLinkBridge.trackNotificationsShow("[1,2]")
        assertEquals(listOf("{\"code\":\"unexpected\",\"message\":\"Failed to parse notification ids\"}"), sent("OnError"))
        GartelorLinkBridge.trackPromoClick("sparkly")
        GartelorLinkBridge.trackPopupShow()
        awaitTrue { backend.eventTypes().contains("link_popup_show") }
        assertTrue(backend.eventTypes().none { it == "link_promo_click" })
        assertEquals(1, sent("OnError").size)
    }

    @Test
    fun nothingReachesUnityOnceThePlayerQuits() {
        val activity = unityActivity()
        initToStatus(activity, "eligible", "key-quit")
        // After quitting, the message count must not change, even for a parse error or polling.
        // Idling the main looper for five seconds lets any posted delivery run first.
        GartelorLinkBridge.notifyPlayerQuitting()
        val before = com.unity3d.player.UnityPlayer.messages.size
        GartelorLinkBridge.trackNotificationsShow("broken")
        GartelorLinkBridge.startNotificationPolling()
        awaitTrue { backend.received.size > 0 }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5))
        assertEquals(before, com.unity3d.player.UnityPlayer.messages.size)
    }

    @Test
    fun unknownPlacementLinksAsPopup() {
        val activity = unityActivity()
        initToStatus(activity, "eligible", "key-placement")
        // The unknown placement "sidebar" must fall back to popup, seen as sub2=popup in the
        // started activity's URL.
        GartelorLinkBridge.startLinking(activity, "sidebar")
        awaitTrue { shadowOf(activity).peekNextStartedActivity() != null }
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.contains("&sub2=popup&"))
    }

    @Test
    fun apiErrorsMapToUnityCodes() {
        val activity = unityActivity()
        // The state call fails with 429 five times. Exactly five state requests and a single
        // rateLimited error show that initialization stops after five attempts.
        backend.failPath = "/link-account/state"
        backend.failStatus = 429
        backend.failCount = 5
        initSdk(activity, """{"integrationKey":"key-errors","gaid":"gaid-1"}""")
        awaitTrue { sent("OnError").isNotEmpty() }
        awaitInitDone()
        assertEquals("rateLimited", JsonParser.parseString(sent("OnError").single()).asJsonObject.get("code").asString)
        assertEquals(5, backend.received.count { it.path.endsWith("/link-account/state") })
    }
}
