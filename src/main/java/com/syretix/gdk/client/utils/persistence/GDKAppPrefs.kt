/*
 * Exposes app-wide settings as read-write properties over the private "gdk-app" SharedPreferences
 * file. Each property goes through a typed delegate with its own key and default.
 */
package com.syretix.gdk.client.utils.persistence

import android.content.Context
import com.syretix.gdk.client.utils.persistence.delegate.BooleanPreferences
import com.syretix.gdk.client.utils.persistence.delegate.IntPreferences
import com.syretix.gdk.client.utils.persistence.delegate.NullableStringPreferences
import com.syretix.gdk.client.utils.persistence.delegate.StringPreferences
import java.util.UUID

internal class GDKAppPrefs(context: Context) {
    private val appPrefs = context.getSharedPreferences("gdk-app", Context.MODE_PRIVATE)
    var appVersionCode by IntPreferences(appPrefs, "appVersionCode", 0)
    var isFirstLaunch by BooleanPreferences(appPrefs, "isFirstLaunch", true)
    /**
     * A new random UUID is made as the default each time this class is constructed.
     */
    var pseudoId by StringPreferences(appPrefs, "pseudoId", UUID.randomUUID().toString())
    var disableCollectAdvertisingIdentifier by BooleanPreferences(appPrefs, "disableCollectAdvertisingIdentifier", false)
    var region by NullableStringPreferences(appPrefs, "region", null)
}
