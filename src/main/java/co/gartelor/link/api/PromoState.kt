/*
 * Maps promo state strings to constants, and unmatched strings make fromString return null.
 */
package co.gartelor.link.api

enum class PromoState(val value: String) {
    ELIGIBLE("eligible"),
    LINKED("linked"),
    HIDDEN("hidden");

    companion object {
        fun fromString(value: String) = values().find { it.value == value }
    }
}
