/*
 * Function object that logs a fixed warning, via the controller's logger, about an unknown link
 * availability status.
 */
package app.link.internal

import co.gartelor.link.api.warning

internal class LinkStatusLogger(private val controller: LinkController) : () -> Unit {
    override operator fun invoke() {
        warning(controller.logger, "GartelorLink.Linking", "Unknown link availability status received; treating as NotAvailable")
    }
}
