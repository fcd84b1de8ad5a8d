/*
 * Keeps the user id and properties in memory, loads them from session prefs on construction and
 * writes them back on each set. It builds a UserInfo from them plus the pseudo id kept in app
 * prefs.
 */
package com.syretix.gdk.client.manager

import android.content.Context
import com.syretix.gdk.client.model.UserInfo
import com.syretix.gdk.client.utils.persistence.GDKAppPrefs
import com.syretix.gdk.client.utils.persistence.GDKSessionPrefs
import org.json.JSONObject

class UserInfoManager(context: Context) {
    private val sessionPrefs: GDKSessionPrefs = GDKSessionPrefs(context)
    private val appPrefs: GDKAppPrefs = GDKAppPrefs(context)

    private var id: String? = null

    private var properties: JSONObject? = null

    init {
        id = sessionPrefs.userId
        // An empty stored id counts as no id, so getUserInfo can return null.
        if (id.isNullOrEmpty()) {
            id = null
        }
        properties = sessionPrefs.userProperties
    }

    /**
     * Stored on first read, so the id stays the same across launches.
     */
    val pseudoId: String
        get() = appPrefs.pseudoId.also { appPrefs.pseudoId = it }

    fun getUserId(): String? {
        return id
    }

    fun setUserId(userId: String?) {
        id = userId
        sessionPrefs.userId = id
    }

    fun getUserInfo(): UserInfo? {
        val ui = UserInfo(id, properties, pseudoId)
        // pseudoId is read and stored even when null is returned; only a null id together with
        // null properties gives null.
        return if (id == null && properties == null) {
            null
        } else ui
    }

    fun setUserProperties(properties: JSONObject?) {
        this.properties = properties
        sessionPrefs.userProperties = properties
    }
}
