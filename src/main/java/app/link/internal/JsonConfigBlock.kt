/*
 * Json settings that skip unknown keys, write default values and coerce unfit input values.
 */
package app.link.internal

import kotlinx.serialization.json.JsonBuilder

private val jsonConfigBlock: JsonBuilder.() -> Unit = {
    ignoreUnknownKeys = true
    encodeDefaults = true
    coerceInputValues = true
}
