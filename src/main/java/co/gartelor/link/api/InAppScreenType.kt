/*
 * Maps screen type strings to enum constants, and maps strings back through an exact, linear
 * lookup.
 */
package co.gartelor.link.api

/**
 * Screen type identifiers.
 */
internal enum class InAppScreenType(val value: String) {
    LINKING("linking"),
    REWARD_HUB("reward_hub"),
    OFFER("offer");

    companion object {
        /**
         * The match is case-sensitive, so "Linking" or any unknown string returns null instead of
         * throwing.
         */
        fun fromString(value: String): InAppScreenType? = values().find { it.value == value }
    }
}
