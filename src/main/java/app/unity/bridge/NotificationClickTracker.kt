/*
 * Suspending block that reports a NotificationClick tracking event for the notification id given
 * at construction; the scope argument is unused.
 */
package app.unity.bridge

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.TrackingEventType
import kotlinx.coroutines.CoroutineScope

internal class NotificationClickTracker(val notificationId: String) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        GartelorLink.trackEvent(TrackingEventType.NotificationClick(notificationId))
    }
}
