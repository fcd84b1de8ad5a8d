package app.unity.bridge

import android.content.Context
import co.gartelor.link.api.GartelorLink
import kotlinx.coroutines.CoroutineScope

/**
 * Suspending block that calls GartelorLink.engage with the context given at construction.
 */
internal class EngageLinkCoroutine(val context: Context) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        GartelorLink.engage(context)
    }
}
