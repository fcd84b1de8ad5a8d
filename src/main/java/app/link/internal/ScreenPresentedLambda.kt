/*
 * Reports a presented screen of one fixed type to GartelorLink and returns that call's result.
 */
package app.link.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.InAppScreenType

internal class ScreenPresentedLambda(
    private val type: InAppScreenType,
) {
    suspend operator fun invoke(): Result<Unit> {
        return GartelorLink.invokeOnScreenPresented(type)
    }
}
