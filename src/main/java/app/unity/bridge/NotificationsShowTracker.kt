/*
 * Suspending block that reports one NotificationsShow event with the request's whole id list, not
 * one event per id; the scope is unused.
 */
package app.unity.bridge

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.TrackingEventType
import kotlinx.coroutines.CoroutineScope

internal class NotificationsShowTracker(val request: BridgeNotificationIdsRequest) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        GartelorLink.trackEvent(TrackingEventType.NotificationsShow(request.notificationIds))
    }
}
