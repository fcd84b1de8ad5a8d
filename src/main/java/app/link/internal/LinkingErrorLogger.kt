/*
 * Logs a linking error at error level, under the GartelorLink.Linking tag, through the shared
 * logger.
 */
package app.link.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.GartelorLinkError
import co.gartelor.link.api.error

internal object LinkingErrorLogger {
    fun logError(e: GartelorLinkError) {
        error(GartelorLink.logger, "GartelorLink.Linking", "Linking failed: $e")
    }
}
