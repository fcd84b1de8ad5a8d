package com.syretix.gdk

import org.json.JSONObject
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GdkBeforeInitTest {
    @Test
    fun callsBeforeInitThrow() {
        assertFalse(GDK.isInitialized())
        assertThrows(IllegalStateException::class.java) { GDK.trackEvent("early", JSONObject()) }
        assertThrows(IllegalStateException::class.java) { GDK.start() }
        assertThrows(IllegalStateException::class.java) { GDK.login("token") {} }
    }
}
