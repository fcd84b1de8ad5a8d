package co.gartelor.link.api

/**
 * Sealed class representing errors that can occur during Gartelor SDK operations.
 *
 * All error cases include a human-readable [message] for debugging.
 * [ApiError], [NetworkError] and [UnknownError] also carry a status code, path and timestamp.
 */
sealed class GartelorLinkError(
    open val statusCode: Int,
    open val path: String,
    override val message: String,
    open val timestamp: String,
) : Exception(message) {

    /**
     * Error response from the Gartelor API.
     *
     * @property statusCode Status code from the server
     * @property path API endpoint path that was called
     * @property message Human-readable error message
     * @property timestamp Time when the error occurred
     */
    data class ApiError(
        override val statusCode: Int,
        override val path: String,
        override val message: String,
        override val timestamp: String,
    ) : GartelorLinkError(statusCode, path, message, timestamp)

    /**
     * The SDK has been disabled and should not be used.
     */
    data class SdkDisabled(
        override val message: String = "SDK has been disabled.",
    ) : GartelorLinkError(0, "", message, "")

    /**
     * The SDK was called in an invalid state.
     */
    data class InvalidState(
        override val message: String,
    ) : GartelorLinkError(0, "", message, "")

    /**
     * Linking operation failed.
     */
    data class LinkingError(
        override val message: String,
    ) : GartelorLinkError(0, "", message, "")

    /**
     * Invalid SDK configuration.
     */
    data class InvalidConfiguration(
        override val message: String = "Invalid SDK configuration",
    ) : GartelorLinkError(0, "", message, "")

    /**
     * Network or communication error.
     */
    data class NetworkError(
        override val statusCode: Int = 0,
        override val path: String = "",
        override val message: String,
        override val timestamp: String = "",
    ) : GartelorLinkError(statusCode, path, message, timestamp)

    /**
     * An unknown or unexpected error occurred.
     */
    data class UnknownError(
        override val statusCode: Int = 0,
        override val path: String = "",
        override val message: String = "An unexpected error occurred.",
        override val timestamp: String = "",
    ) : GartelorLinkError(statusCode, path, message, timestamp)
}
