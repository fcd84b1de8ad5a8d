/*
 * Serializable state payload whose reason defaults to the UNKNOWN NotAvailableReason value.
 */
package app.link.internal

import co.gartelor.link.api.NotAvailableReason
import kotlinx.serialization.Serializable

@Serializable
data class NotAvailable(
    val reason: String = NotAvailableReason.UNKNOWN.value
) : SerializableRoot()
