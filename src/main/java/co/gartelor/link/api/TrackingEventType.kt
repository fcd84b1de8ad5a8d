package co.gartelor.link.api

/**
 * Represents the type of tracking event to track.
 */
@InternalSdkApi
sealed class TrackingEventType(val type: String) {
    /**
     * Popup show event
     * @property type The type of event
     */
    data object PopupShow : TrackingEventType("link_popup_show")

    /**
     * Popup dismiss event
     * @property type The type of event
     */
    data object PopupDismiss : TrackingEventType("link_popup_dismiss")

    /**
     * Popup CTA click event
     * @property type The type of event
     */
    data object PopupCtaClick : TrackingEventType("link_popup_cta_click")

    /**
     * Carries every notification id received together as one event; the event type string stays
     * the same whatever the list holds.
     */
    data class NotificationsReceive(
        val notificationIds: List<String>
    ) : TrackingEventType("link_notifications_receive")

    /**
     * Several shown notifications are reported as one event, in the same shape as
     * NotificationsReceive.
     */
    data class NotificationsShow(
        val notificationIds: List<String>
    ) : TrackingEventType("link_notifications_show")

    /**
     * A click concerns a single notification, so this takes one id rather than a list.
     */
    data class NotificationClick(
        val notificationId: String
    ) : TrackingEventType("link_notification_click")

    /**
     * Promo click event
     * @property type The type of event
     * @property state The state of the promo
     */
    data class PromoClick(
        val state: PromoState
    ) : TrackingEventType("link_promo_click")

    /**
     * Promo load event
     * @property type The type of event
     * @property state The state of the promo
     */
    data class PromoLoad(
        val state: String
    ) : TrackingEventType("link_promo_load")
}
