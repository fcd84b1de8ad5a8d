package app.link.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.error
import kotlinx.coroutines.CoroutineScope

/**
 * Runs an app-supplied callback and logs any exception it throws instead of
 * letting it propagate. The outcome is returned as a [Result].
 */
internal class SafeCallbackRunner(
    private val callback: () -> Any?,
) {
    /**
     * Failures are logged and returned inside the Result and never rethrown, so callers must check
     * it.
     */
    suspend operator fun invoke(scope: CoroutineScope): Result<Any?> =
        runCatching { callback() }.onFailure { throwable ->
            error(GartelorLink.logger, "GartelorLink.Lifecycle", "Uncaught exception in SDK callback: $throwable")
        }
}
