/*
 * Maps placement strings to constants by exact match, and fromString returns null otherwise.
 */
package co.gartelor.link.api

enum class PlacementType(val value: String) {
    REWARD_HUB("reward_hub"),
    POPUP("popup"),
    BANNER("banner");

    companion object {
        fun fromString(value: String) = values().find { it.value == value }
    }
}
