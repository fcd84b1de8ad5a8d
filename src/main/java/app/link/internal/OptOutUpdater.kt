/*
 * Reads the limit-ad-tracking flag from the Play services advertising ID service and stores it in
 * settings only when it changed. updateOptOut runs the blocking bind-and-query helper on the IO
 * dispatcher, then compares the result with the value loadOptOut reads. The companion helper
 * checks that the package is installed, binds, waits for the connection, runs a caller-supplied
 * query on the binder and unbinds.
 */
package app.link.internal

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.IBinder
import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.info
import co.gartelor.link.api.warning
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the ad-tracking opt-out flag by binding directly to the Google Play
 * services advertising ID service and persists it into [SettingsStore] when it
 * differs from the stored value.
 */
internal class OptOutUpdater(private val settingsStore: SettingsStore) {

    suspend fun updateOptOut(context: Context) {
        val isOptedOut = withContext(Dispatchers.IO) {
            bindAndQueryGaid(context, LimitAdTrackingQuery)
        } ?: return
        val previousLimitAdTracking = loadOptOut()

        // Example: a stored false and a queried true write an update built from true and log it;
        // equal values write nothing.
        if (previousLimitAdTracking != isOptedOut) {
            settingsStore.updateSettings(SetEnabledUpdate(isOptedOut))
            GartelorLink.logger.info("GartelorLink.Lifecycle", "Ad tracking opt-out flag updated: $isOptedOut")
        }
    }

    companion object {
        /** Binds to the Play services ad-id service and runs [query] on its binder; null when it can't. */
        fun <T> bindAndQueryGaid(context: Context, query: (IBinder, String) -> T?): T? {
            // The package lookup only checks that the services package is installed and its result
            // is ignored; API 33 and up need the flags overload.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.packageManager.getPackageInfo(
                        "com.google.android.gms",
                        PackageManager.PackageInfoFlags.of(0L)
                    )
                } else {
                    context.packageManager.getPackageInfo("com.google.android.gms", 0)
                }
            } catch (_: PackageManager.NameNotFoundException) {
                GartelorLink.logger.warning("GartelorLink.Lifecycle", "GAID direct binding: GMS not present on device")
                return null
            }

            val connection = ServiceConnectionWaiter()
            val intent = Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms")

            if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                GartelorLink.logger.warning("GartelorLink.Lifecycle", "GAID direct binding: failed to bind to GMS ad ID service")
                return null
            }

            return try {
                // Waits at most 10 seconds; what follows depends only on whether the connection
                // holds a binder by then.
                connection.connectedLatch.await(10, TimeUnit.SECONDS)

                val binder = connection.binder ?: return null
                val descriptor = binder.interfaceDescriptor ?: return null

                query(binder, descriptor)
            } catch (e: Exception) {
                GartelorLink.logger.warning("GartelorLink.Lifecycle", "GAID direct binding failed: ${e.message}")
                null
            } finally {
                // Unbinding runs on every path after a successful bind, including early null
                // returns and exceptions thrown by query.
                context.unbindService(connection)
            }
        }
    }

    suspend fun loadOptOut() = settingsStore.readSettings().isLimitAdTracking
}
