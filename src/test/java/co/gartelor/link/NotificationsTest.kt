/*
 * Checks that a linked account's message stream reaches Unity: notifications arrive as one
 * OnNotifications batch and grants as OnInGameRewardGrantRequested, each only once. Messages are
 * queued on the backend before init, so the first fetch after linking sees them. passTime moves
 * the main looper's clock forward in half-second steps, which drives the polling delays. Other
 * tests cover the stored stream cursor, stopping, fetching and restarting polling by hand, and the
 * error when polling without a link.
 */
package co.gartelor.link

import android.os.Looper
import co.gartelor.link.bridge.GartelorLinkBridge
import com.google.gson.JsonParser
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Notifications and reward grants from the message stream. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    /**
     * messages runs after unityActivity has cleared the backend's queue but before init, so queued
     * messages are in place for the first fetch.
     */
    private fun linked(key: String, messages: () -> Unit = {}) = unityActivity().also {
        messages()
        backend.status = "linked"
        backend.linkedAt = "2026-12-01T10:00:00Z"
        initToStatus(it, "linked", key)
    }

    /**
     * Advances the looper clock in 500 ms steps, for example 70 seconds is 140 steps, with a short
     * real sleep each step so background work can run.
     */
    private fun passTime(seconds: Long) {
        repeat((seconds * 2).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(5)
        }
    }

    @Test
    fun pollingDeliversNotificationsAndGrantsOnceEach() {
        linked("key-poll") {
            backend.addNotification("n-1", "Welcome", "Your reward is waiting")
            // This notification has neither title nor message, and the next message has a type
            // that is neither notification nor grant; neither reaches Unity, which the count of
            // one below confirms.
            backend.addRaw(JsonParser.parseString("""{"type":"notification","id":"no-title"}"""))
            backend.addRaw(JsonParser.parseString("""{"type":"survey","id":"s-1"}"""))
            backend.addGrant("g-1", "coins", 50.0)
        }
        awaitTrue { sent("OnInGameRewardGrantRequested").isNotEmpty() }
        val notifications = JsonParser.parseString(sent("OnNotifications").single()).asJsonObject.getAsJsonArray("notifications")
        assertEquals(1, notifications.size())
        assertEquals("Your reward is waiting", notifications[0].asJsonObject.get("message").asString)
        assertEquals("popup", notifications[0].asJsonObject.get("type").asString)
        // The grant carries the timestamp the backend gave the fourth queued message, with its
        // reward amount and code.
        assertEquals("{\"id\":\"g-1\",\"timestamp\":\"${backend.messages[3].get("timestamp").asString}\",\"rewards\":[{\"amount\":50.0,\"code\":\"coins\"}]}",
            sent("OnInGameRewardGrantRequested").single())

        // Later polls resume after the cursor and bring nothing twice.
        passTime(70)
        // A later poll asks only for messages after position 4, past the four queued messages, so
        // OnNotifications is not sent again.
        assertTrue(backend.received.any { it.path.endsWith("/link-account/messages?after=4") })
        assertEquals(1, sent("OnNotifications").size)
        // Delivered notifications are also reported to the backend as an event listing their ids,
        // here only n-1.
        awaitTrue { backend.eventTypes().contains("link_notifications_receive") }
        assertEquals("{\"notificationIds\":[\"n-1\"]}",
            backend.events().first { it.get("eventType").asString == "link_notifications_receive" }.get("payload").toString())
    }

    @Test
    fun anotherAccountReadsTheStreamFromItsStart() {
        linked("key-account") {
            // The stored cursor and last account id belong to another account, so init for acc-1
            // must ignore the cursor and deliver n-0 even though it sits at position 1.
            File(UnityPlayer.currentActivity.filesDir, "gartelor_link/sdk_preferences.json")
                .writeText("""{"endpointsBaseUrl":"${backend.origin}","messagesToken":"1","lastAccountId":"acc-0"}""")
            backend.addNotification("n-0", "First", "Before the old cursor")
        }
        awaitTrue { sent("OnNotifications").isNotEmpty() }
        assertTrue(sent("OnNotifications").single().contains("n-0"))
    }

    @Test
    fun stopFetchAndStartControlPolling() {
        linked("key-control")
        GartelorLinkBridge.stopNotificationPolling()
        // Two seconds let the stop take effect before the notification is queued, so no running
        // poll picks it up.
        passTime(2)
        backend.addNotification("n-2", "Second", "Fetched by hand")
        passTime(70)
        assertTrue(sent("OnNotifications").isEmpty())
        // A manual fetch still works while polling is stopped and delivers n-2 once.
        GartelorLinkBridge.fetchNotifications()
        awaitTrue { sent("OnNotifications").size == 1 }
        assertTrue(sent("OnNotifications").single().contains("n-2"))

        GartelorLinkBridge.startNotificationPolling()
        passTime(2)
        backend.addNotification("n-3", "Third", "Polled")
        awaitTrue { sent("OnNotifications").size == 2 }
        assertTrue(sent("OnNotifications")[1].contains("n-3"))
    }

    @Test
    fun pollingNeedsALinkedAccount() {
        val activity = unityActivity()
        initToStatus(activity, "eligible", "key-not-linked")
        // Polling needs a linked account, so an eligible one gets an invalidState error.
        GartelorLinkBridge.startNotificationPolling()
        awaitTrue { sent("OnError").isNotEmpty() }
        assertTrue(sent("OnError").single().startsWith("{\"code\":\"invalidState\""))
    }
}
