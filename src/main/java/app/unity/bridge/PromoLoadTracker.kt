/*
 * Suspending block that reports a PromoLoad event for the promo id given at construction; the
 * scope argument is unused.
 */
package app.unity.bridge

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.TrackingEventType
import kotlinx.coroutines.CoroutineScope

internal class PromoLoadTracker(val promoId: String) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        GartelorLink.trackEvent(TrackingEventType.PromoLoad(promoId))
    }
}
