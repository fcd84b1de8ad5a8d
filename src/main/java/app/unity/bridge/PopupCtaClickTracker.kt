/*
 * Stateless suspending block that reports a PopupCtaClick event each time it is invoked; the scope
 * is unused.
 */
package app.unity.bridge

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.TrackingEventType
import kotlinx.coroutines.CoroutineScope

internal class PopupCtaClickTracker : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        GartelorLink.trackEvent(TrackingEventType.PopupCtaClick)
    }
}
