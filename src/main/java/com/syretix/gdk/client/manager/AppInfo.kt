/*
 * Immutable record of the host app's package, version and platform fields.
 */
package com.syretix.gdk.client.manager

internal data class AppInfo(
    val packageName: String,
    val identifier: String,
    val version: String,
    val versionCode: Int,
    val platform: String,
)
