/*
 * Applies the log level from the config to GDKLogger during SDK initialization.
 */
package com.syretix.gdk.client.initializers

import android.app.Application
import com.syretix.gdk.GDKConfig
import com.syretix.gdk.client.utils.logger.GDKLogger

internal class LoggerInitializer : Initializer {

    override fun init(application: Application, config: GDKConfig) {
        GDKLogger.setLevel(config.logLevel)
    }
}
