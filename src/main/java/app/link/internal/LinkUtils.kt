package app.link.internal

import co.gartelor.link.api.GartelorLinkError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Any other throwable becomes UnknownError, without its cause.
 */
internal fun Throwable.toLinkError(): GartelorLinkError = (this as? GartelorLinkError)
    ?: GartelorLinkError.UnknownError()

/**
 * Failures come back as Result.failure, mapped to GartelorLinkError, instead of being thrown.
 */
internal suspend fun <T> runOnIo(block: suspend () -> T): Result<T> =
    withContext(Dispatchers.IO) {
        ErrorMappingWrapper(block)
    }
