/*
 * A serializable settings record; when stored JSON lacks a key, decoding falls back to the default
 * given here.
 */
package app.link.internal

import kotlinx.serialization.Serializable

@Serializable
internal data class SdkPreferences(
    val version: Int = 1,
    val isLimitAdTracking: Boolean = false,
    val notificationPollingEnabled: Boolean = true,
    val messagesToken: String = "",
    val lastAccountId: String = "",
    val endpointsBaseUrl: String = "https://api.example/link-api",
    val apiVersion: String = "v1",
    val linkingStrategy: String = "system_browser",
)
