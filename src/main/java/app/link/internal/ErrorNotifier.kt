package app.link.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.GartelorLinkError

/** Invokes the [GartelorLink.onError] callback with [error]. */
internal class ErrorNotifier(private val error: GartelorLinkError) : () -> Unit {
    /**
     * Lets an error report go wherever a no-argument action is accepted.
     */
    override fun invoke() = GartelorLink.onError(error)
}
