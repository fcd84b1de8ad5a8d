/*
 * Resolves an ASID string only when the AdServices SDK extension is at version 4 or higher,
 * fetching it through AppSetIdFetcher under a 3-second timeout. A timeout yields null, and any
 * other failure except cancellation also yields null after a warning.
 */
package app.link.internal

import android.content.Context
import android.os.Build
import android.os.ext.SdkExtensions
import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.warning
import java.util.concurrent.CancellationException
import java.util.concurrent.Executor
import kotlinx.coroutines.withTimeoutOrNull

internal object AdServicesAsidResolver {
    val directExecutor = Executor { it.run() }

    suspend fun resolveAsid(context: Context): String? {
        val sdkExtensionVersion =
            runCatching {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    SdkExtensions.getExtensionVersion(SdkExtensions.AD_SERVICES)
                } else {
                    -1
                }
            }.getOrDefault(-1)
        // Devices below R, and any exception while reading the extension version, become -1, so
        // they return null here.
        if (sdkExtensionVersion < 4) return null

        return try {
            withTimeoutOrNull(3_000) {
                AppSetIdFetcher(context).fetch()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            warning(GartelorLink.logger, "GartelorLink.Lifecycle", "ASID AdServices resolve failed (${e.javaClass.name}): ${e.message}")
            null
        }
    }
}
