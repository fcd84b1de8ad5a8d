/*
 * Serializable shape of an error response body; errors defaults to an empty list when absent.
 */
package app.link.internal

import kotlinx.serialization.Serializable

@Serializable
internal data class LinkAccountErrorResponse(
    val statusCode: Int,
    val timestamp: String,
    val path: String,
    val message: String,
    val errors: List<String> = emptyList(),
)
