package app.link.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.Status

internal class StatusChangedNotifier(
    private val status: Status,
) : () -> Unit {

    /**
     * Forwards the status captured at construction to GartelorLink.onStatusChanged.
     */
    override operator fun invoke() {
        GartelorLink.onStatusChanged(this.status)
    }
}
