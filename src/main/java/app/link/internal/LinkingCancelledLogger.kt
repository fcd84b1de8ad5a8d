package app.link.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.info

/**
 * Logs that the user cancelled linking.
 */
internal object LinkingCancelledLogger : () -> Unit {
    /**
     * Only writes an info entry under the linking tag; nothing else happens.
     */
    override fun invoke() {
        info(GartelorLink.logger, "GartelorLink.Linking", "Linking cancelled by user")
    }
}
