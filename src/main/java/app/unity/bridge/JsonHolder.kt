/*
 * Holds one Json instance built with JsonConfigurer's settings for bridge encoding.
 */
package app.unity.bridge

import kotlinx.serialization.json.Json

internal object JsonHolder {
    val json = Json(builderAction = JsonConfigurer)
}
