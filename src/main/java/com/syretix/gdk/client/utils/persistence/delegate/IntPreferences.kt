package com.syretix.gdk.client.utils.persistence.delegate

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Int preference value type.
 *
 * @property prefs Android shared preferences instance.
 * @property key unique identifier.
 * @property default default value when not set.
 */
class IntPreferences(
    private val prefs: SharedPreferences,
    val key: String,
    private val default: Int
) : ReadWriteProperty<Any?, Int> {

    /**
     * Reads default while the key is absent; a value of another type under this key makes getInt
     * throw ClassCastException.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): Int {
        return prefs.getInt(key, default)
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Int) {
        // apply updates memory at once and writes to disk in the background.
        prefs.edit().let {
            it.putInt(key, value)
            it.apply()
        }
    }
}
