/*
 * Maps reason strings to constants, and fromString returns null when nothing matches.
 */
package co.gartelor.link.api

enum class NotAvailableReason(val value: String) {
    HOLDOUT("holdout"),
    UNKNOWN("unknown");

    companion object {
        fun fromString(value: String) = values().find { it.value == value }
    }
}
