/*
 * Sets up a Json builder so decoding skips input keys the target class does not declare.
 */
package app.link.internal

import kotlinx.serialization.json.JsonBuilder

internal object IgnoreUnknownKeysConfig : (JsonBuilder) -> Unit {
    override fun invoke(builder: JsonBuilder) {
        builder.ignoreUnknownKeys = true
    }
}
