/*
 * Serializable holder of raw JSON messages and a next string; decoding needs both fields.
 */
package app.link.internal

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
internal data class MessagesEnvelope(
    val messages: List<JsonElement>,
    val next: String,
)
