package app.link.internal

import co.gartelor.link.api.LinkNotification

import co.gartelor.link.api.GartelorLink

/**
 * Holds the notification list and passes it to GartelorLink only when invoked.
 */
internal class NotificationsInvoker(
    private val list: List<LinkNotification>,
) : () -> Unit {
    override fun invoke() {
        GartelorLink.onNotifications(list)
    }
}
