/*
 * Holds session timing, the session id, the interrupt count, the user id and the user properties
 * as properties over the private "gdk-session" SharedPreferences file. This file is kept apart
 * from the "gdk-app" file, and each property uses a typed delegate with its own key and default.
 */
package com.syretix.gdk.client.utils.persistence

import android.content.Context
import com.syretix.gdk.client.utils.persistence.delegate.IntPreferences
import com.syretix.gdk.client.utils.persistence.delegate.JSONObjectPreferences
import com.syretix.gdk.client.utils.persistence.delegate.LongPreferences
import com.syretix.gdk.client.utils.persistence.delegate.NullableStringPreferences
import com.syretix.gdk.client.utils.persistence.delegate.StringPreferences

internal class GDKSessionPrefs(context: Context) {
    private val sessionPrefs = context.getSharedPreferences("gdk-session", Context.MODE_PRIVATE)
    /**
     * Both timestamps default to 0L when their keys are absent.
     */
    var sessionStartMillis by LongPreferences(sessionPrefs, "sessionStartMillis", 0L)
    var sessionEndMillis by LongPreferences(sessionPrefs, "sessionEndMillis", 0L)
    var sessionId by StringPreferences(sessionPrefs, "sessionId", "")
    var sessionInterruptCount by IntPreferences(sessionPrefs, "sessionInterruptCount", 0)
    /**
     * userId and userProperties default to null, so readers must handle a missing user.
     */
    var userId by NullableStringPreferences(sessionPrefs, "userId", null)
    var userProperties by JSONObjectPreferences(sessionPrefs, "userProperties", null)
}
