/*
 * Starts session tracking during SDK init only when the config enables session logging. It passes
 * the option's timeout and interrupt threshold to SessionManager.
 */
package com.syretix.gdk.client.initializers

import android.app.Application
import com.syretix.gdk.GDKConfig
import com.syretix.gdk.client.manager.SessionManager

internal class SessionInitializer : Initializer {

    override fun init(application: Application, config: GDKConfig) {
        // With Disabled, nothing is started and SessionManager is not called from here.
        when (val option = config.sessionLoggingOptions) {
            is GDKConfig.SessionLoggingOption.Disabled -> { /* skip */ }
            is GDKConfig.SessionLoggingOption.Enabled -> {
                SessionManager.startTracking(
                    application = application,
                    sessionTimeoutSeconds = option.timeoutSeconds,
                    sessionInterruptThresholdSeconds = option.interruptThresholdSeconds
                )
            }
        }
    }
}
