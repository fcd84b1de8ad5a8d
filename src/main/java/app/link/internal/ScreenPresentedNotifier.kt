package app.link.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.InAppScreenType

/**
 * Notifies [GartelorLink.onScreenPresented] with the presented screen's type.
 */
internal class ScreenPresentedNotifier(
    private val type: InAppScreenType,
) : () -> Unit {

    override fun invoke() {
        // Reads onScreenPresented on each call, so the current value is invoked, not one captured
        // at construction.
        GartelorLink.onScreenPresented.invoke(type)
    }
}
