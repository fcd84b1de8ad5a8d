/*
 * Stateless suspending block that reports a PopupDismiss event on each invocation, ignoring its
 * scope argument.
 */
package app.unity.bridge

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.TrackingEventType
import kotlinx.coroutines.CoroutineScope

internal class PopupDismissTracker : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        GartelorLink.trackEvent(TrackingEventType.PopupDismiss)
    }
}
