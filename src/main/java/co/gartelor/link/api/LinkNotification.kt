/*
 * Describes a notification with its text, timestamp, display mode and optional icon URL.
 */
package co.gartelor.link.api

data class LinkNotification(
    val id: String,
    val title: String,
    val body: String,
    val timestamp: String,
    val display: NotificationDisplay,
    val iconUrl: String? = null
) {
    /**
     * Takes a raw type string, which becomes POPUP when it is unmatched, and leaves iconUrl null.
     */
    constructor(
        id: String,
        title: String,
        body: String,
        timestamp: String,
        type: String
    ) : this(id, title, body, timestamp, NotificationDisplay.fromString(type), null)

    /**
     * Both getters are derived views and are not stored.
     */
    val type: String get() = display.value
    val message: String get() = body
}
