package app.link.internal

import kotlinx.serialization.json.JsonBuilder

/**
 * JSON configuration that ignores unknown keys when decoding.
 */
internal object JsonConfigurator : (JsonBuilder) -> Unit {
    override fun invoke(builder: JsonBuilder) {
        // Extra fields in a payload are skipped instead of failing the decode.
        builder.ignoreUnknownKeys = true
    }
}
