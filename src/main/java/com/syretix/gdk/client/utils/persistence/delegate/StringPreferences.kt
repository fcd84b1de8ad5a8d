package com.syretix.gdk.client.utils.persistence.delegate

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * String preference value type.
 *
 * @property prefs Android shared preferences instance.
 * @property key unique identifier.
 * @property default default value when not set.
 */
class StringPreferences(
    private val prefs: SharedPreferences,
    val key: String,
    private val default: String
) : ReadWriteProperty<Any?, String> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): String {
        // getString is declared nullable; the fallback keeps this property non-null.
        return prefs.getString(key, default) ?: default
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) {
        prefs.edit().let {
            // apply updates memory at once and writes to disk in the background.
            it.putString(key, value)
            it.apply()
        }
    }
}
