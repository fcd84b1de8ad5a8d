package app.unity.bridge

import android.content.Context
import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.PlacementType

/**
 * Thin suspend wrapper; placementType is passed to GartelorLink.startLinking unchanged.
 */
suspend fun startLinking(context: Context, placementType: PlacementType) {
    GartelorLink.startLinking(context, placementType)
}
