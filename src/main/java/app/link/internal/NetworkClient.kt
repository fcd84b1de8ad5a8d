package app.link.internal

import co.gartelor.link.api.GartelorLogger
import co.gartelor.link.api.debug
import co.gartelor.link.api.error
import co.gartelor.link.api.verbose
import co.gartelor.link.api.warning
import java.io.IOException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import kotlin.random.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.json.Json

/**
 * HTTP client for Link API calls with automatic retry, header injection, and response parsing.
 *
 * **Retry policy:**
 * Delay = `BASE_DELAY_MS × 2^attempt × random(0.8, 1.2)`, capped at [MAX_RETRY_DELAY_MS],
 * or the error's `Retry-After` seconds when present (same cap).
 * Retryable API errors, timeouts, connection failures and unknown hosts are retried;
 * everything else fails immediately.
 */
internal class NetworkClient(
    @Volatile var headers: Map<String, String>,
    private val logger: GartelorLogger,
) {

    /**
     * Runs a request with retry, without additional headers and without 304 handling.
     * [onEmptyBody] supplies the result for an empty 2xx body; [parse] turns the body into the result.
     */
    suspend fun callWithDefaults(
        baseUrl: String,
        path: String,
        method: HttpMethod,
        body: String? = null,
        onEmptyBody: (() -> Any?)? = null,
        parse: (String) -> Any?,
    ): Any? {
        return executeWithRetry(path) {
            sendRequest(
                baseUrl = baseUrl,
                path = path,
                method = method,
                body = body,
                additionalHeaders = emptyMap(),
                onHeaders = {},
                onCacheHit = null,
                onEmptyBody = onEmptyBody,
                parse = parse,
            )
        }
    }

    /**
     * Invokes [block] with the attempt index, retrying retryable failures up to [MAX_RETRIES] times.
     */
    private suspend fun executeWithRetry(
        path: String,
        block: suspend (Int) -> Any?,
    ): Any? {
        var lastException: Exception? = null

        // MAX_RETRIES counts attempts, not retries: attempts 0..4, so at most four delays before
        // the final failure.
        for (attempt in 0..<MAX_RETRIES) {
            try {
                return block(attempt)
            } catch (e: CancellationException) {
                // Cancellation is never retried.
                throw e
            } catch (e: Exception) {
                lastException = e

                val apiError = e as? ApiErrorBase
                val shouldRetry = when {
                    // An API error's own retry flag decides; the exception-type checks below apply
                    // only to non-API failures.
                    apiError != null -> apiError.isRetryable
                    e is SocketTimeoutException -> true
                    e is ConnectException -> true
                    e is UnknownHostException -> true
                    else -> false
                }

                if (!shouldRetry) {
                    throw e
                }

                // Checked after shouldRetry, so non-retryable errors are rethrown without the
                // "exhausted" log.
                if (attempt >= MAX_RETRIES - 1) {
                    error(logger, "GartelorLink.Network", "All retry attempts exhausted for $path")
                    throw e
                }

                val retryAfterSeconds = apiError?.retryAfterSeconds
                val delayMs = when {
                    // A missing, zero or negative Retry-After falls back to backoff. Example: 60 s
                    // becomes 60000 ms, capped to 30000.
                    retryAfterSeconds != null && retryAfterSeconds > 0 ->
                        minOf(retryAfterSeconds * MILLIS_PER_SECOND, MAX_RETRY_DELAY_MS)
                    else -> {
                        // Attempt 0 gives 800–1200 ms and attempt 3 gives 6400–9600 ms. Five
                        // attempts never reach the 30 s cap without Retry-After.
                        val exponentialDelay = BASE_DELAY_MS * (1 shl attempt)
                        val jitter = Random.Default.nextDouble(
                            JITTER_FACTOR_MIN,
                            JITTER_FACTOR_MAX,
                        )
                        (exponentialDelay * jitter).toLong()
                            .coerceAtMost(MAX_RETRY_DELAY_MS)
                    }
                }

                val delaySeconds = delayMs / MILLIS_PER_SECOND.toDouble()
                warning(logger, "GartelorLink.Network", "Retry ${attempt + 1}/${MAX_RETRIES} for $path after ${delaySeconds}s: ${e.message}")

                delay(delayMs)
            }
        }

        // Only reachable if MAX_RETRIES were 0; every loop pass otherwise returns or throws.
        throw lastException ?: IllegalStateException("Retry loop exhausted with no error recorded")
    }

    /**
     * Executes a single HTTP request with logging.
     * Sensitive header values and secret body values are masked in the logs.
     * The connection is disconnected when the request finishes or is cancelled.
     */
    private suspend fun sendRequest(
        baseUrl: String,
        path: String,
        method: HttpMethod,
        body: String?,
        additionalHeaders: Map<String, String>,
        onHeaders: ((String) -> String?) -> Unit,
        onCacheHit: (() -> Any?)?,
        onEmptyBody: (() -> Any?)?,
        parse: (String) -> Any?,
    ): Any? {
        debug(logger, "GartelorLink.Network", "→ ${method.value} $path")

        // For a duplicate key, the value from additionalHeaders wins over the instance headers.
        val mergedHeaders = headers + additionalHeaders
        for ((key, value) in mergedHeaders) {
            // Values of sensitive headers are masked.
            val loggedValue = if (key in sensitiveHeaders) "***" else value
            verbose(logger, "GartelorLink.Network", "→ Header: $key: $loggedValue")
        }
        if (body != null) {
            val maskedBody = jsonSecretPattern.replace(body, ValueMasker)
            // Query-style pairs are masked too, e.g. "gaid=abc&asid=x" becomes
            // "gaid=***&asid=***".
            verbose(logger, "GartelorLink.Network", "→ Body: ${querySecretPattern.replace(maskedBody, QueryParamRedactor)}")
        }

        var connection: HttpURLConnection? = null
        try {
            val openedConnection = openConnection(
                baseUrl, path, method, body,
                additionalHeaders,
            )
            connection = openedConnection

            // The response is read synchronously inside this block.
            return suspendCancellableCoroutine { continuation ->
                continuation.invokeOnCancellation { openedConnection.disconnect() }
                continuation.resumeWith(
                    runCatching {
                        handleResponse(
                            openedConnection, path,
                            onHeaders, onCacheHit, onEmptyBody,
                            parse,
                        )
                    }
                )
            }
        } catch (e: ResponseParseException) {
            // Parse failures propagate without the network-error log.
            throw e
        } catch (e: IOException) {
            error(logger, "GartelorLink.Network", "Network error: ${e.message}")
            throw e
        } finally {
            // Also runs on success, so a connection is never reused after one request.
            connection?.disconnect()
        }
    }

    /**
     * Handles the HTTP response — branches on 304, success (2xx), or failure (4xx/5xx).
     */
    private fun handleResponse(
        connection: HttpURLConnection,
        path: String,
        onHeaders: ((String) -> String?) -> Unit,
        onCacheHit: (() -> Any?)?,
        onEmptyBody: (() -> Any?)?,
        parse: (String) -> Any?,
    ): Any? {
        val statusCode = connection.responseCode

        // 304 Not Modified — the caller supplies the cached result.
        if (statusCode == 304) {
            debug(logger, "GartelorLink.Network", "← [304] Not Modified")
            if (onCacheHit == null) {
                // callWithDefaults passes no cache handler, so a 304 fails there.
                // IllegalStateException is not retried.
                throw IllegalStateException("Unexpected 304 response")
            }
            val responseHeaders: (String) -> String? = { name -> connection.getHeaderField(name) }
            // Headers are exposed before the cached result is produced, matching the 2xx path.
            onHeaders(responseHeaders)
            return onCacheHit()
        }

        // Non-2xx responses (other than 304).
        if (statusCode !in 200..299) {
            // Only integer seconds are used; the HTTP-date form of Retry-After becomes null and
            // falls back to backoff.
            val retryAfterSeconds = connection.getHeaderField("Retry-After")
                ?.toIntOrNull()
            // A missing error stream yields "", which fails to parse and leaves parsedError null.
            val rawErrorBody = connection.errorStream?.bufferedReader()?.use { it.readText() } ?: ""
            val sanitizedErrorBody = jsonSecretPattern.replace(rawErrorBody, ValueMasker)
            warning(logger, "GartelorLink.Network", "← [$statusCode] Error: ${querySecretPattern.replace(sanitizedErrorBody, QueryParamRedactor)}")

            // An unparseable error body leaves the error fields empty.
            val parsedError = runCatching {
                json.decodeFromString(LinkAccountErrorResponse.serializer(), rawErrorBody)
            }.getOrNull()

            // 429 and 5xx keep Retry-After; all other statuses carry the server's message instead.
            throw when (statusCode) {
                429 -> ApiError(
                    statusCode, retryAfterSeconds,
                    parsedError?.timestamp ?: "", parsedError?.path ?: "",
                )
                in 500..599 -> ApiError(
                    statusCode, retryAfterSeconds,
                    parsedError?.timestamp ?: "", parsedError?.path ?: "",
                )
                else -> ApiErrorException(
                    statusCode,
                    parsedError?.message,
                    parsedError?.timestamp ?: "", parsedError?.path ?: "",
                )
            }
        }

        // Success response — delegate body handling to the caller.
        val responseBody = connection.inputStream.bufferedReader().use { it.readText() }
        val maskedBody = jsonSecretPattern.replace(responseBody, ValueMasker)
        debug(logger, "GartelorLink.Network", "← [$statusCode] Body: ${querySecretPattern.replace(maskedBody, QueryParamRedactor)}")
        val responseHeaders: (String) -> String? = { name -> connection.getHeaderField(name) }
        // Called before the empty-body and parse checks, so headers are delivered even when
        // parsing then fails.
        onHeaders(responseHeaders)
        // A whitespace-only body counts as empty.
        if (responseBody.isBlank()) {
            if (onEmptyBody == null) {
                throw ResponseParseException(statusCode, path, IllegalStateException("Empty response body"))
            }
            return onEmptyBody()
        }
        return try {
            parse(responseBody)
        } catch (e: Throwable) {
            error(logger, "GartelorLink.Network", "Failed to parse [$statusCode] response for $path: ${e.message}")
            throw ResponseParseException(
                statusCode,
                path,
                e,
            )
        }
    }

    /**
     * Opens an HTTP connection with proper headers and request body.
     */
    private fun openConnection(
        baseUrl: String, path: String, method: HttpMethod, body: String?, additionalHeaders: Map<String, String>,
    ): HttpURLConnection {
        // Joined verbatim with no separator: baseUrl or path must supply the "/".
        val url = URL("$baseUrl$path")
        val connection = url.openConnection() as? HttpURLConnection
            ?: throw IOException("Unsupported (non-HTTP) URL: $baseUrl$path")
        connection.requestMethod = method.value
        connection.connectTimeout = CONNECTION_TIMEOUT_MS
        connection.readTimeout = READ_TIMEOUT_MS

        val effectiveHeaders = headers + additionalHeaders
        // Must precede the body write; getting outputStream starts the request, after which
        // headers can no longer be set.
        for ((key, value) in effectiveHeaders) {
            connection.setRequestProperty(key, value)
        }

        if (body != null) {
            // Set before outputStream is requested.
            connection.doOutput = true
            connection.outputStream.bufferedWriter().use { writer ->
                writer.write(body)
            }
        }

        return connection
    }

    companion object {
        private const val MAX_RETRIES = 5
        private const val BASE_DELAY_MS = 1000L
        private const val MAX_RETRY_DELAY_MS = 30_000L
        private const val MILLIS_PER_SECOND = 1000L
        private const val JITTER_FACTOR_MIN = 0.8
        private const val JITTER_FACTOR_MAX = 1.2
        private const val CONNECTION_TIMEOUT_MS = 30_000
        private const val READ_TIMEOUT_MS = 30_000

        /**
         * Header NAMES whose values are replaced with `"***"` in the verbose
         * header log. Matched exactly (case-sensitive).
         */
        private val sensitiveHeaders = setOf(
            "X-Integration-Key",
            "X-Gaid",
            "X-Asid",
            "X-Adid",
            "X-Afid",
            "X-Oaid",
        )

        /**
         * Matches `"<key>":"<value>"` for the secret keys, with any whitespace
         * between tokens — works for both compact JSON and pretty-printed bodies.
         * Captures the key into group 1.
         */
        private val secretKeys = listOf(
            "token",
            "integrationKey",
            "gaid", "asid", "adid", "afid", "oaid",
        )
        private val alternation = secretKeys.joinToString("|")
        private val jsonSecretPattern = Regex(
            "\"($alternation)\"\\s*:\\s*\"[^\"]*\""
        )

        /** Matches `<key>=<value>` pairs of the secret keys (e.g. `gaid=abc-123&asid=xyz`). */
        private val querySecretPattern = Regex(
            "($alternation)=[^&\"]*"
        )

        /**
         * Error bodies may carry fields that LinkAccountErrorResponse lacks.
         */
        internal val json = Json { ignoreUnknownKeys = true }
    }
}
