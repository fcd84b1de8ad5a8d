/*
 * Serializable state payload carrying a reason string, defaulting to "unknown".
 */
package app.link.internal

import kotlinx.serialization.Serializable

@Serializable
data class Blocked(
    val reason: String = "unknown"
) : SerializableRoot()
