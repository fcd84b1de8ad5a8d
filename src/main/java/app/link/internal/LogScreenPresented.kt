package app.link.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.InAppScreenType
import co.gartelor.link.api.info

/** Logs which in-app screen was presented. */
internal fun logScreenPresented(type: InAppScreenType) {
    // Logs at info level under the WebView tag.
    GartelorLink.logger.info("GartelorLink.WebView", "Screen presented: $type")
}
