/*
 * Runs a suspending block and returns its value wrapped in a Result. Any thrown exception other
 * than cancellation becomes a failed Result holding a GartelorLinkError, with the original
 * exception set as its cause.
 */
package app.link.internal

import co.gartelor.link.api.GartelorLinkError
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

internal suspend fun <T> ErrorMappingWrapper(block: suspend () -> T): Result<T> {
    return try {
        Result.success(block())
    } catch (e: CancellationException) {
        // Rethrown rather than wrapped so that coroutine cancellation still reaches the caller.
        throw e
    } catch (e: Exception) {
        val apiError = (e as? ApiErrorBase)
        val statusCode = apiError?.statusCode ?: 0
        var message = e.message ?: ""
        val path = apiError?.path ?: ""
        val timestamp = apiError?.timestamp ?: ""

        val mapped: Throwable = if (apiError != null) {
            // Only a 429 or a code of 500 or above replaces the message. A 404, for example, keeps
            // e.message, or an empty string when that is null.
            if (statusCode == 429) {
                message = "Too many requests. Please try again later."
            } else if (statusCode >= 500) {
                message = "Server error. Please try again later."
            }

            GartelorLinkError.ApiError(statusCode, path, message, timestamp)
        } else if ((e is SocketTimeoutException) || (e is ConnectException) || (e is UnknownHostException) || (e is IOException)) {
            GartelorLinkError.NetworkError(message = message)
        } else {
            GartelorLinkError.UnknownError()
        }

        Result.failure(mapped.apply { initCause(e) })
    }
}
