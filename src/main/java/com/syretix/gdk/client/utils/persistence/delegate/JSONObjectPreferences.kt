package com.syretix.gdk.client.utils.persistence.delegate

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import org.json.JSONException
import org.json.JSONObject

/**
 * JSON preference value type.
 *
 * @property prefs Android shared preferences instance.
 * @property key unique identifier.
 * @property default default value when not set.
 */
class JSONObjectPreferences(
    private val prefs: SharedPreferences,
    val key: String,
    private val default: JSONObject?
) : ReadWriteProperty<Any?, JSONObject?> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): JSONObject? {
        return try {
            // A null default becomes the text "null"; that, "" or any non-object text fails to
            // parse, so the read yields null.
            JSONObject(prefs.getString(key, "$default") ?: "")
        } catch (ex: JSONException) {
            null
        }
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: JSONObject?) {
        prefs.edit().let {
            // Putting null removes the key, so later reads fall back to default.
            it.putString(key, value?.toString())
            it.apply()
        }
    }
}
