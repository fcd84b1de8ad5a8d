package co.gartelor.link

import android.app.Activity
import android.os.Looper
import com.unity3d.player.UnityPlayer
import linkbackend.LinkBackend
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** One backend stand-in per test JVM (each test class runs in its own). */
val backend: LinkBackend by lazy { LinkBackend.start() }

/**
 * The game's Activity, resumed, as Unity has it when its scripts call the bridge; the SDK's
 * settings file points it at the backend stand-in.
 */
fun unityActivity(): Activity = unityActivityController().get()

/** As [unityActivity], with the controller that moves the Activity through its lifecycle. */
fun unityActivityController(): ActivityController<Activity> {
    with(backend) {
        received.clear()
        messages.clear()
        linkingStrategy = "system_browser"
        configStatus = 200
        status = "eligible"
        linkingUrl = LinkBackend.LINKING_URL
        failCount = 0
        retryAfter = null
    }
    UnityPlayer.messages.clear()
    val controller = Robolectric.buildActivity(Activity::class.java).setup()
    val activity = controller.get()
    UnityPlayer.currentActivity = activity
    File(activity.filesDir, "gartelor_link").mkdirs()
    File(activity.filesDir, "gartelor_link/sdk_preferences.json").writeText("{\"endpointsBaseUrl\":\"${backend.origin}\"}")
    return controller
}

/** Lets time pass, on the main looper's clock (coroutine delays, Main) and the real one, until [done]. */
fun awaitTrue(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 60_000
    while (System.currentTimeMillis() < deadline) {
        if (done()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        Thread.sleep(20)
    }
    fail("still waiting; Unity got ${UnityPlayer.messages}; backend got ${backend.received}")
}

/** The messages Unity's GartelorLink object received through [method], in order. */
fun sent(method: String): List<String> =
    UnityPlayer.messages.filter { it.startsWith("GartelorLink $method ") }.map { it.removePrefix("GartelorLink $method ") }

/** Initializes through the bridge as Unity does, on a fresh SDK instance. */
fun initSdk(activity: Activity, json: String) {
    co.gartelor.link.api.GartelorLink.impl = null
    co.gartelor.link.bridge.GartelorLinkBridge.initialize(activity, json)
}

/** Initializes with ids and waits for the first status. */
fun initToStatus(activity: Activity, status: String, key: String = "key-1") {
    initSdk(activity, """{"integrationKey":"$key","gaid":"gaid-1","asid":"asid-1","accountId":"acc-1"}""")
    awaitTrue { sent("OnStatusChanged").any { it.contains("\"status\":\"$status\"") } }
    awaitInitDone()
}

/** Waits until initialization has let go of its lock, so that nothing of it is left for the next test. */
fun awaitInitDone() = awaitTrue { !co.gartelor.link.api.GartelorLink.initMutex.isLocked }
