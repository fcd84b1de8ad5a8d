package com.syretix.gdk.client.utils.installreferrer

import android.content.Context
import com.syretix.gdk.client.events.BuiltInEvent

internal class InstallReferrerManager {
    fun getInstallEvent(context: Context): BuiltInEvent.Install {
        val event: BuiltInEvent.Install = BuiltInEvent.Install(null, null, null)
        // Every call returns a new Install event with all three fields null.
        return event
    }
}
