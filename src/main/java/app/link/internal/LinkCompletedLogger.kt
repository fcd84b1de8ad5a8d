package app.link.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.info

/**
 * Logs through the shared GartelorLink logger, not a per-controller one.
 */
internal object LinkCompletedLogger : (String) -> Unit {
    override fun invoke(linkedAt: String) {
        info(GartelorLink.logger, "GartelorLink.Linking", "Link completed (linkedAt: $linkedAt)")
    }
}
