/*
 * Logs one warning on the controller's logger reporting an unknown link availability status.
 */
package app.link.internal

import co.gartelor.link.api.warning

internal class UnsupportedStatusLogger(
    private val controller: LinkController,
) : () -> Unit {

    override fun invoke() {
        this.controller.logger.warning(
            "GartelorLink.Linking",
            "Unknown link availability status received; treating as NotAvailable",
        )
    }
}
