/*
 * Suspends the caller until the platform AppSetIdManager answers, passing the continuation to
 * AppSetIdReceiver, whose callback runs on AdServicesAsidResolver.directExecutor.
 */
package app.link.internal

import android.adservices.appsetid.AppSetIdManager
import android.content.Context
import kotlinx.coroutines.suspendCancellableCoroutine

internal class AppSetIdFetcher(private val context: Context) {

    suspend fun fetch(): String? = suspendCancellableCoroutine { continuation ->
        AppSetIdManager.get(context)
            .getAppSetId(AdServicesAsidResolver.directExecutor, AppSetIdReceiver(continuation))
    }
}
