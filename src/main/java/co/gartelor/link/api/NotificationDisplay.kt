/*
 * Maps display strings to constants; null or unmatched input falls back to POPUP.
 */
package co.gartelor.link.api

enum class NotificationDisplay(val value: String) {
    POPUP("popup"),
    TRAY("tray");

    companion object {
        fun fromString(value: String?): NotificationDisplay =
            values().find { it.value == value } ?: POPUP
    }
}
