package com.syretix.gdk.client.initializers

import android.app.Application
import com.syretix.gdk.GDKConfig

/**
 * One step of GDK.init, run in the order GDK.init gives.
 */
internal interface Initializer {
    fun init(application: Application, config: GDKConfig)
}
