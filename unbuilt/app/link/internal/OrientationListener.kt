/*
 * Records orientation changes in the shared context and launches a session coroutine in the
 * context's scope for each real change. Anything not landscape, including undefined, counts as
 * portrait, and low-memory callbacks do nothing.
 */
package app.link.internal

import android.content.ComponentCallbacks
import android.content.res.Configuration
import co.gartelor.link.api.debug
import kotlinx.coroutines.launch

internal class OrientationListener(private val context: AppForegroundTracker.Companion.Context) : ComponentCallbacks {

    override fun onConfigurationChanged(configuration: Configuration) {
        val newOrientation = when (configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> "landscape"
            else -> "portrait"
        }
        // An unchanged orientation returns early, so repeated configuration changes start no extra
        // session.
        if (newOrientation == context.orientation) return
        context.orientation = newOrientation
        debug(context.logger, "GartelorLink.Lifecycle", "Orientation changed to $newOrientation")

        context.scope.launch {
            startSessionCoroutine(context, newOrientation)
        }
    }

    override fun onLowMemory() = Unit
}
