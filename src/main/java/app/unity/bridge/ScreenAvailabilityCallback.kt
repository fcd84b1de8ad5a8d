package app.unity.bridge

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.ScreenAvailability
import co.gartelor.link.api.Status

/**
 * On each availability update, forwards GartelorLink's current status instead of the argument.
 */
internal class ScreenAvailabilityCallback(val sendStatus: (Status) -> Unit) :
    (ScreenAvailability) -> Unit {
    override fun invoke(availability: ScreenAvailability) {
        sendStatus(GartelorLink.status)
    }
}
