/*
 * Builds a DeviceInfo snapshot from fixed build properties, the advertising ID, the locale and the
 * time zone, and caches it for five minutes. getDeviceInfo checks getCached first and queries the
 * advertising ID only when the cache is empty or stale.
 */
package com.syretix.gdk.client.manager

import android.content.Context
import android.os.Build
import com.syretix.gdk.client.model.DeviceInfo
import com.syretix.gdk.client.utils.AdvertisingIdClient
import com.syretix.gdk.utils.Time
import java.util.Locale
import java.util.TimeZone

internal class DeviceInfoManager(private val context: Context) {
    private val staticDeviceInfo =
        StaticDeviceInfo(
            manufacturer = Build.MANUFACTURER,
            model = Build.MODEL,
            osName = "Android",
            osVersion = Build.VERSION.RELEASE,
        )

    private var cached: DeviceInfo? = null
    private var cachedMillis = 0L

    private fun getCached(): DeviceInfo? {
        // The window is 300000 ms, so a result stored at time t is reused until t+299999; because
        // cachedMillis starts at 0, the first call builds a fresh value.
        return if ((Time.nowMillis() - cachedMillis) < (5 * 60 * 1000)) {
            cached
        } else {
            null
        }
    }

    suspend fun getDeviceInfo(): DeviceInfo {
        getCached()?.let { return it }
        val adIdInfo = AdvertisingIdClient.getAdIdInfo(context)
        // A null ad ID result yields a null id and limit-tracking false.
        return DeviceInfo(
            adIdInfo?.id,
            adIdInfo?.isLimitAdTrackingEnabled == true,
            staticDeviceInfo.model,
            staticDeviceInfo.manufacturer,
            staticDeviceInfo.osName,
            staticDeviceInfo.osVersion,
            Locale.getDefault().toString(),
            TimeZone.getDefault().id.toString(),
        ).apply {
            cached = this
            cachedMillis = Time.nowMillis()
        }
    }

    private data class StaticDeviceInfo(
        val manufacturer: String,
        val model: String,
        val osName: String,
        val osVersion: String,
    )
}
