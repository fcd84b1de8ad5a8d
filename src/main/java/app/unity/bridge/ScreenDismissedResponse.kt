/*
 * Serializable dismissal report with the screen, the result and an error that may be null.
 */
package app.unity.bridge

import kotlinx.serialization.Serializable

@Serializable
internal data class BridgeScreenDismissedResponse(
    val screen: String,
    val result: String,
    val error: BridgeErrorResponse?
)
