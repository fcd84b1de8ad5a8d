/*
 * Function object that logs each status it receives at info level under the lifecycle tag, using
 * the status's string form.
 */
package app.link.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.Status
import co.gartelor.link.api.info

object StatusLogger : (Status) -> Unit {
  private fun logStatus(status: Status) {
    info(GartelorLink.logger, "GartelorLink.Lifecycle", "Status changed: $status")
  }

  override fun invoke(status: Status) {
    logStatus(status)
  }
}
