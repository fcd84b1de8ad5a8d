package app.link.internal

import co.gartelor.link.api.GartelorLink

internal class PendingLinkNotifier(private val owner: LinkController) : suspend () -> Unit {
    override suspend fun invoke() {
        // pendingLinkedAt is cleared before notifying, so a repeat call finds nothing to deliver.
        owner.pendingLinkedAt?.also { owner.pendingLinkedAt = null }?.let {
            GartelorLink.invokeOnLinkCompleted(it)
        }
    }
}
