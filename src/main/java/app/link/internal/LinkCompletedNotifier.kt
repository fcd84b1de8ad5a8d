package app.link.internal

import co.gartelor.link.api.GartelorLink

/**
 * Binds linkedAt so completion can be passed around as a plain function.
 */
internal class LinkCompletedNotifier(private val linkedAt: String) : () -> Unit {
    override fun invoke() = GartelorLink.onLinkCompleted(linkedAt)
}
