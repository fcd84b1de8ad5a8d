/*
 * Handles exceptions that escape coroutines in the SDK scope. It logs each one, then launches
 * onUnhandledSdkException on GartelorLink.initScope, so the follow-up runs there and
 * handleException returns without waiting for it.
 */
package app.link.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.error
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

internal class UnhandledExceptionHandler(
    key: CoroutineExceptionHandler.Key,
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        GartelorLink.logger.error("GartelorLink.Lifecycle", "Unhandled exception in SDK scope: $exception")
        GartelorLink.initScope.launch {
            onUnhandledSdkException()
        }
    }
}
