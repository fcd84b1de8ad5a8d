package app.link.internal

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal object GaidResolver {
    /**
     * Runs on the IO dispatcher because the advertising ID lookup can block.
     */
    suspend fun tryResolveGaid(context: Context): String? = withContext(Dispatchers.IO) {
        try {
            // GMS path: public AdvertisingIdClient API
            @Suppress("DEPRECATION")
            val gmsInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            // With limited ad tracking on, no ID is returned at all.
            if (gmsInfo.isLimitAdTrackingEnabled) return@withContext null
            // An ID equal to ZERO_ADVERTISING_ID is discarded, so callers get null instead.
            gmsInfo.id?.takeIf { it != ZERO_ADVERTISING_ID }
        } catch (e: Exception) {
            // Binder path: query the GMS binder directly when the public API is unavailable.
            OptOutUpdater.bindAndQueryGaid(context, GaidBinderLookup)
        }
    }
}
