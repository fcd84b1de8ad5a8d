/*
 * Detects an app upgrade at startup by comparing the stored version code with the current one. It
 * tracks an AppUpdate event when the code grew, then stores the current code for the next launch.
 */
package com.syretix.gdk.client.initializers

import android.app.Application
import android.content.pm.PackageManager
import com.syretix.gdk.GDK
import com.syretix.gdk.GDKConfig
import com.syretix.gdk.client.events.BuiltInEvent
import com.syretix.gdk.client.manager.AppInfoManager
import com.syretix.gdk.client.utils.logger.GDKLogger
import com.syretix.gdk.client.utils.persistence.GDKAppPrefs

internal class AppUpdateInitializer : Initializer {

    @Throws(PackageManager.NameNotFoundException::class)
    override fun init(application: Application, config: GDKConfig) {
        val appInfo = AppInfoManager(application).appInfo
        val gdkPrefs = GDKAppPrefs(application)
        val savedVersionCode = gdkPrefs.appVersionCode
        GDKLogger.d("GDK", "App Version Code: $savedVersionCode, Current Version Code: ${appInfo.versionCode}")
        // A saved code of zero or below is skipped, so only a known earlier version counts. Saved
        // 5 with current 7 tracks an event; 7 and 7 does not.
        if (savedVersionCode > 0 && savedVersionCode < appInfo.versionCode) {
            // App updated since last launch, record the new version
            val appUpdateEvent = BuiltInEvent.AppUpdate(
                versionCode = appInfo.versionCode,
                versionName = appInfo.version
            )
            GDK.trackEvent(appUpdateEvent.eventName, appUpdateEvent.getJSONObject())
        }
        // Written on every launch, downgrades included, so the next comparison starts from this
        // version.
        gdkPrefs.appVersionCode = appInfo.versionCode
    }
}
