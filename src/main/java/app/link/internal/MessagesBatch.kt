package app.link.internal

import kotlinx.serialization.json.JsonObject

/**
 * Entries that could not be handled are kept in skipped as HandlingIssue values, alongside the
 * parsed lists.
 */
internal data class MessagesBatch(
    val notifications: ArrayList<JsonObject>,
    val grants: ArrayList<JsonObject>,
    val next: String,
    val skipped: ArrayList<HandlingIssue>,
)
