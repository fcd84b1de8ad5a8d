/*
 * Writes a debug line with the grant's id under the GartelorLink.Poll tag and does nothing else
 * with the grant.
 */
package app.link.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.InGameRewardGrant
import co.gartelor.link.api.debug

internal object RewardGrantLogger : (InGameRewardGrant) -> Unit {
    override fun invoke(grant: InGameRewardGrant) {
        debug(GartelorLink.logger, "GartelorLink.Poll", "Reward grant requested: ${grant.id}")
    }
}
