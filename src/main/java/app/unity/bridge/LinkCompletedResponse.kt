/*
 * Serializable response holding only the link time as a string.
 */
package app.unity.bridge

import kotlinx.serialization.Serializable

@Serializable
data class BridgeLinkCompletedResponse(
    val linkedAt: String
)
