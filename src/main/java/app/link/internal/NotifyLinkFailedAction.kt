/*
 * Defers a link-failure report: the stored error reaches GartelorLink.onLinkFailed only when
 * invoked.
 */
package app.link.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.GartelorLinkError

internal class NotifyLinkFailedAction(
    private val error: GartelorLinkError,
) : Function0<Unit> {
    override fun invoke() {
        GartelorLink.onLinkFailed(error)
    }
}
