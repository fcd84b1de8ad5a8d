/*
 * Logs each lifecycle error it receives under the lifecycle tag, and does nothing else with it.
 */
package app.link.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.GartelorLinkError
import co.gartelor.link.api.error

internal object LifecycleErrorHandler : Function1<GartelorLinkError, Unit> {
    override fun invoke(error: GartelorLinkError) {
        GartelorLink.logger.error("GartelorLink.Lifecycle", "Error: $error")
    }
}
