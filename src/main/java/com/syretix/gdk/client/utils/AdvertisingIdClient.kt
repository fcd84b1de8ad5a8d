/*
 * Reads the advertising ID and limit-ad-tracking flag from Google Play services on the IO
 * dispatcher, unless the opt-out flag kept in GDKAppPrefs is set.
 * disableCollectAdvertisingIdentifier writes that flag, so it governs every later lookup.
 */
package com.syretix.gdk.client.utils

import android.content.Context
import com.syretix.gdk.client.utils.persistence.GDKAppPrefs
import com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AdvertisingIdClient {

    class AdIdInfo(val id: String?, val isLimitAdTrackingEnabled: Boolean?)

    suspend fun getAdIdInfo(context: Context): AdIdInfo? = withContext(Dispatchers.IO) {
        val prefs = GDKAppPrefs(context)
        val disableCollectAdvertisingIdentifier = prefs.disableCollectAdvertisingIdentifier
        if (disableCollectAdvertisingIdentifier) return@withContext null

        /**
         * Any exception from Play services becomes null, which is the same result as an opt-out.
         */
        runCatching {
            getAdvertisingIdInfo(context).let {
                AdIdInfo(
                    id = it.id,
                    isLimitAdTrackingEnabled = it.isLimitAdTrackingEnabled,
                )
            }
        }.getOrNull()
    }

    fun disableCollectAdvertisingIdentifier(context: Context, disable: Boolean) {
        val prefs = GDKAppPrefs(context)
        prefs.disableCollectAdvertisingIdentifier = disable
    }
}
