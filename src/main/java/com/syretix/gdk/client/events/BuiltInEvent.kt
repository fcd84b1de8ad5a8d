/*
 * Defines the SDK's own analytics events. Each subclass fixes its event name through the base
 * constructor and builds its payload as a JSONObject. Callers send that payload together with
 * eventName to tracking, as the app-update initializer does.
 */
package com.syretix.gdk.client.events

import com.syretix.gdk.client.manager.SessionManager
import org.json.JSONObject

abstract class BuiltInEvent(
    val eventName: String
) {

    abstract fun getJSONObject(): JSONObject

    data class SessionStart(val session: SessionManager.SessionInfo?) : BuiltInEvent("GDK_sessionStart") {
        override fun getJSONObject() = JSONObject().apply {
            // A null session makes every value null. org.json's put with a null value removes the
            // key, so a SessionStart without a session sends an empty payload.
            put("sessionId", session?.sessionId)
            put("startMillis", session?.startMillis)
        }
    }
    data class SessionEnd(val session: SessionManager.SessionInfo?) : BuiltInEvent("GDK_sessionEnd") {
        override fun getJSONObject() = JSONObject().apply {
            put("sessionId", session?.sessionId)
            put("startMillis", session?.startMillis)
            put("endMillis", session?.endMillis)
            put("interruptCount", session?.interruptCount)
        }
    }
    data class Install(
        val referrerUrl: String?,
        val referrerClickTime: Long?,
        val appInstallTime: Long?,
    ) : BuiltInEvent("GDK_install") {
        /**
         * Null referrer or install-time values are dropped from the payload in the same way.
         */
        override fun getJSONObject() = JSONObject().apply {
            put("referrerUrl", referrerUrl)
            put("referrerClickTime", referrerClickTime)
            put("appInstallTime", appInstallTime)
        }
    }
    data class AppUpdate(
        val versionCode: Int,
        val versionName: String,
    ) : BuiltInEvent("GDK_appUpdate") {
        override fun getJSONObject() = JSONObject().apply {
            put("versionCode", versionCode)
            put("versionName", versionName)
        }
    }
}
