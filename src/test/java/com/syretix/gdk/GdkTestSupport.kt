package com.syretix.gdk

import android.app.Activity
import android.os.Looper
import com.unity3d.player.UnityPlayer
import gdkbackend.GdkBackend
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** One backend stand-in per test JVM (each test class runs in its own). */
val backend: GdkBackend by lazy {
    GdkBackend.start().also {
        it.trust()
        System.setProperty("gdk.server", it.origin)
    }
}

/** The game's activity, resumed, as Unity has it when its scripts call the GDK; clears the backend's log. */
fun unityActivity(): Activity {
    backend.received.clear()
    return Robolectric.buildActivity(Activity::class.java).setup().get().also { UnityPlayer.currentActivity = it }
}

/**
 * Lets time pass until [done]: the main looper's clock, which coroutine delays use, and the real
 * clock, which timestamps and due times use.
 */
fun awaitTrue(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 60_000
    while (System.currentTimeMillis() < deadline) {
        if (done()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        Thread.sleep(50)
    }
    fail("still waiting; backend received ${backend.received}")
}

/** Waits until the backend has received [count] requests at [path] that match, and returns them. */
fun awaitReceived(path: String, count: Int = 1, where: (GdkBackend.Received) -> Boolean = { true }): List<GdkBackend.Received> {
    awaitTrue { backend.receivedAt(path).filter(where).size >= count }
    return backend.receivedAt(path).filter(where)
}
