package app.unity.bridge

import co.gartelor.link.api.GartelorLink
import kotlinx.coroutines.CoroutineScope

/**
 * Suspending block that asks GartelorLink to fetch notifications and returns nothing itself.
 */
internal class FetchNotificationsCoroutine : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        GartelorLink.fetchNotifications()
    }
}
