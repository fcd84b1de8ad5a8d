package com.syretix.gdk.client.utils.persistence.delegate

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Long preference value type.
 *
 * @property prefs Android shared preferences instance.
 * @property key unique identifier.
 * @property default default value when not set.
 */
class LongPreferences(
    private val prefs: SharedPreferences,
    val key: String,
    private val default: Long
) : ReadWriteProperty<Any?, Long> {

    /**
     * Reads default while the key is absent; a value of another type under this key makes getLong
     * throw ClassCastException.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): Long {
        return prefs.getLong(key, default)
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Long) {
        // apply updates memory at once and writes to disk in the background.
        prefs.edit().let {
            it.putLong(key, value)
            it.apply()
        }
    }
}
