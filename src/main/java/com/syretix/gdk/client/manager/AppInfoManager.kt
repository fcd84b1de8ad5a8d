/*
 * Reads the host app's package metadata once, at construction, and exposes it as an AppInfo.
 */
package com.syretix.gdk.client.manager

import android.content.Context

internal class AppInfoManager(context: Context) {
    val appInfo: AppInfo

    init {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // The identifier reuses the package name, and a missing version name becomes an empty
        // string.
        appInfo = context.applicationInfo.packageName.let {
            AppInfo(
                packageName = it,
                identifier = it,
                version = packageInfo.versionName ?: "",
                versionCode = packageInfo.longVersionCode.toInt(),
                platform = "and",
            )
        }
    }
}
