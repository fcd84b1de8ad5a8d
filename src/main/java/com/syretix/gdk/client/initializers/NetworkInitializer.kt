/*
 * Passes the application context to NetworkManager's init during SDK startup.
 */
package com.syretix.gdk.client.initializers

import android.app.Application
import com.syretix.gdk.GDKConfig
import com.syretix.gdk.client.utils.NetworkManager

internal class NetworkInitializer : Initializer {

    override fun init(application: Application, config: GDKConfig) {
        NetworkManager.init(application.applicationContext)
    }
}
