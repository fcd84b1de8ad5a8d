package app.unity.bridge

import co.gartelor.link.api.GartelorLink

/**
 * Counterpart of startNotificationPolling; exceptions from GartelorLink reach the caller.
 */
suspend fun stopNotificationPolling() {
    GartelorLink.stopNotificationPolling()
}
