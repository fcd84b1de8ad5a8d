package app.link.internal

import co.gartelor.link.api.GartelorLink

/**
 * Binds linkUrl so completion can be passed around as a plain function.
 */
internal class LinkCompletedNotifier(private val linkUrl: String) : () -> Unit {
    override fun invoke() = GartelorLink.onLinkCompleted(linkUrl)
}
