package app.link.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.InAppScreenResult
import co.gartelor.link.api.InAppScreenType

/**
 * Function object that forwards a dismissal to GartelorLink with its fixed screen type and result.
 */
internal class ScreenDismissedCallback(
    private val screenType: InAppScreenType,
    private val screenResult: InAppScreenResult,
) : () -> Unit {
    override fun invoke() {
        GartelorLink.onScreenDismissed(screenType, screenResult)
    }
}
