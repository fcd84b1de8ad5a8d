package app.unity.bridge

import android.content.Context
import co.gartelor.link.api.GartelorLink

/**
 * Thin suspend wrapper; exceptions from GartelorLink.showRewardHub reach the caller.
 */
suspend fun showRewardHub(context: Context) {
    GartelorLink.showRewardHub(context)
}
