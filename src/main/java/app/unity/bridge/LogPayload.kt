/*
 * Serializable log entry with four required string fields, sent by LogForwarder.
 */
package app.unity.bridge

import kotlinx.serialization.Serializable

@Serializable
data class BridgeLogPayload(
    val level: String,
    val tag: String,
    val message: String,
    val timestamp: String
)
