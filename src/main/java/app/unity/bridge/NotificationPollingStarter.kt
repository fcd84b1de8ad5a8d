/*
 * Thin suspend wrapper; exceptions from GartelorLink.startNotificationPolling reach the caller.
 */
package app.unity.bridge

import co.gartelor.link.api.GartelorLink

suspend fun startNotificationPolling() {
    GartelorLink.startNotificationPolling()
}
