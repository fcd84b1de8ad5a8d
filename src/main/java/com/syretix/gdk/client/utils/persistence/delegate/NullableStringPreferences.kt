package com.syretix.gdk.client.utils.persistence.delegate

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * String preference value type, which can be null.
 *
 * @property prefs Android shared preferences instance.
 * @property key unique identifier.
 * @property default default value when not set.
 */
class NullableStringPreferences(
    private val prefs: SharedPreferences,
    val key: String,
    private val default: String?
) : ReadWriteProperty<Any?, String?> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): String? {
        // Reads default, which may itself be null, while the key is absent.
        return prefs.getString(key, default)
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String?) {
        prefs.edit().let {
            // Putting null removes the key, so the next read returns default again.
            it.putString(key, value)
            it.apply()
        }
    }
}
