/*
 * Writes one info log line, tagged GartelorLink.WebView, for each dismissed in-app screen, giving
 * the screen type and its result.
 */
package app.link.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.InAppScreenResult
import co.gartelor.link.api.InAppScreenType
import co.gartelor.link.api.info

/**
 * Logs an in-app screen dismissal.
 */
internal object InAppScreenDismissLogger : (InAppScreenType, InAppScreenResult) -> Unit {

    override fun invoke(type: InAppScreenType, result: InAppScreenResult) =
        info(GartelorLink.logger, "GartelorLink.WebView", "Screen dismissed: $type ($result)")
}
