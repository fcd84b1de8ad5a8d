/*
 * Builds the install event; every call returns BuiltInEvent.Install with all three arguments null,
 * whatever context is passed.
 */
package com.syretix.gdk.client.utils.installreferrer

import android.content.Context
import com.syretix.gdk.client.events.BuiltInEvent

internal class InstallReferrerManager {
    fun getInstallEvent(context: Context): BuiltInEvent.Install {
        return BuiltInEvent.Install(null, null, null)
    }
}
