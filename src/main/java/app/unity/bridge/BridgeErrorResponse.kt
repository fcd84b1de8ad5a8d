/*
 * Serializable code-and-message pair nested in failed screen-dismissal payloads for Unity.
 */
package app.unity.bridge

import kotlinx.serialization.Serializable

@Serializable
internal data class BridgeErrorResponse(
    val code: String,
    val message: String
)
