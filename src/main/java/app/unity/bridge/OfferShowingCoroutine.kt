package app.unity.bridge

import android.content.Context
import co.gartelor.link.api.GartelorLink

/**
 * Thin suspend wrapper; exceptions from GartelorLink.showOffer reach the caller.
 */
suspend fun showOffer(context: Context) {
    GartelorLink.showOffer(context)
}
