/*
 * Function object that logs, at debug level under the poll tag, only how many notifications the
 * list holds, not their contents.
 */
package app.link.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.debug

object NotificationsLogger : (List<*>) -> Unit {
  private fun logNotifications(messages: List<*>) {
    debug(GartelorLink.logger, "GartelorLink.Poll", "Notifications received: ${messages.size}")
  }

  override fun invoke(notifications: List<*>) {
    logNotifications(notifications)
  }
}
