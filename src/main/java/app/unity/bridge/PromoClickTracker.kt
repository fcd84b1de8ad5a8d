/*
 * Suspending block that reports a PromoClick event with the PromoState captured at construction,
 * so every invocation reuses that same state.
 */
package app.unity.bridge

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.PromoState
import co.gartelor.link.api.TrackingEventType
import kotlinx.coroutines.CoroutineScope

internal class PromoClickTracker(val promoState: PromoState) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        GartelorLink.trackEvent(TrackingEventType.PromoClick(promoState))
    }
}
