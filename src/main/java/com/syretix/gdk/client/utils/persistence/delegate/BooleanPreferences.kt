package com.syretix.gdk.client.utils.persistence.delegate

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Boolean preference value type.
 *
 * @property prefs Android shared preferences instance.
 * @property key unique identifier.
 * @property default default value when not set.
 */
class BooleanPreferences(
    private val prefs: SharedPreferences,
    val key: String,
    private val default: Boolean
) : ReadWriteProperty<Any?, Boolean> {

    /**
     * Reads default while the key is absent; a value of another type under this key makes
     * getBoolean throw ClassCastException.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): Boolean {
        return prefs.getBoolean(key, default)
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) {
        // apply updates memory at once and writes to disk in the background.
        prefs.edit().let {
            it.putBoolean(key, value)
            it.apply()
        }
    }
}
