/*
 * Holds the current region in memory and mirrors every change to GDKAppPrefs once init has run.
 */
package com.syretix.gdk.client.manager

import android.content.Context
import com.syretix.gdk.client.utils.persistence.GDKAppPrefs

object RegionManager {

    @Volatile
    private var region: String? = null

    private lateinit var appPrefs: GDKAppPrefs

    fun getRegion(): String? = region

    fun init(context: Context) {
        appPrefs = GDKAppPrefs(context)
        // Replaces any region set before init with the stored one.
        region = appPrefs.region
    }

    fun setRegion(region: String?) {
        this.region = region
        if (::appPrefs.isInitialized) {
            appPrefs.region = region
        }
    }

    fun clearRegion() = setRegion(null)

}
