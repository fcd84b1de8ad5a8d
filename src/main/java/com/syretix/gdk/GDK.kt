/*
 * Exposes the SDK as a single object that hands every call to one GDKClient held in a lateinit
 * field. init builds that client from the Application, stores the config, then runs the logger,
 * network, entrypoint, session and app-update initializers one after another, each given the same
 * application and config. After the guard, every other public method calls the matching client
 * method with the same arguments.
 */
package com.syretix.gdk

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import com.syretix.gdk.client.GDKClient
import com.syretix.gdk.client.initializers.AppUpdateInitializer
import com.syretix.gdk.client.initializers.EntrypointInitializer
import com.syretix.gdk.client.initializers.Initializer
import com.syretix.gdk.client.initializers.LoggerInitializer
import com.syretix.gdk.client.initializers.NetworkInitializer
import com.syretix.gdk.client.initializers.SessionInitializer
import kotlin.sequences.sequence
import org.json.JSONObject

/**
 * Every entry point except init and isInitialized calls initCheck first, so using them before init
 * throws IllegalStateException.
 */
object GDK {
    /**
     * Assigned only by init, together with client, and passed to each initializer.
     */
    private lateinit var config: GDKConfig
    private lateinit var client: GDKClient

    fun onTimeEvent(packageName: String, start: Long, end: Long) {
        initCheck()
        client.onTimeEvent(packageName, start, end)
    }

    fun onTimeEvent(start: Long, end: Long) {
        initCheck()
        client.onTimeEvent(start, end)
    }

    private fun initCheck() {
        // The check looks only at client, because init always assigns client and config together.
        if (!::client.isInitialized) throw IllegalStateException("SDK is not initialized")
    }

    fun disableCollectAdvertisingIdentifier(context: Context, disabled: Boolean) {
        initCheck()
        client.disableCollectAdvertisingIdentifier(context, disabled)
    }

    /**
     * Declares NameNotFoundException for Java callers; init catches nothing, so any exception from
     * building the client or from an initializer reaches the caller.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun init(application: Application, config: GDKConfig) {
        // The client is assigned before any initializer runs, so isInitialized reports true even
        // if a later initializer throws. Calling init again stops the previous client's workers,
        // replaces the client and reruns every initializer.
        if (isInitialized()) client.stop()
        client = GDKClient(application)
        this.config = config

        // Initializers run in this order
        sequence<Initializer> {
            yield(LoggerInitializer())
            yield(NetworkInitializer())
            yield(EntrypointInitializer())
            yield(SessionInitializer())
            yield(AppUpdateInitializer())
        }.forEach { initializer ->
            initializer.init(application, config)
        }
    }

    fun isInitialized(): Boolean {
        // This is the only entry point without initCheck, so callers can test readiness without
        // catching IllegalStateException.
        return ::client.isInitialized
    }

    fun isStopped(): Boolean {
        initCheck()
        return client.isStopped()
    }

    fun login(token: String, callback: (Any?) -> Unit) {
        initCheck()
        client.login(token, callback)
    }

    fun onTouchEvent(x: Double, y: Double) {
        initCheck()
        client.onTouchEvent(x, y)
    }

    fun setUrlKey(key: String) {
        initCheck()
        client.setUrlKey(key)
    }

    fun setUrls(map: Map<String, Map<String, String>>) {
        initCheck()
        client.setUrls(map)
    }

    fun setUserId(userId: String?) {
        initCheck()
        client.setUserId(userId)
    }

    fun setUserProperties(properties: JSONObject?) {
        initCheck()
        client.setUserProperties(properties)
    }

    fun start() {
        initCheck()
        client.start()
    }

    /**
     * init also calls the client's stop before it replaces an existing client.
     */
    fun stop() {
        initCheck()
        client.stop()
    }

    fun trackEvent(eventName: String, properties: JSONObject) {
        initCheck()
        client.trackEvent(eventName, properties)
    }
}
