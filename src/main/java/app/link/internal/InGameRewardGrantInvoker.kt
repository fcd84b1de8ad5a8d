package app.link.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.InGameRewardGrant

/**
 * Holds the grant and hands it to GartelorLink only when invoked.
 */
internal class InGameRewardGrantInvoker(
    private val grant: InGameRewardGrant,
) : () -> Unit {
    override fun invoke() {
        GartelorLink.onInGameRewardGrantRequested(grant)
    }
}
