package app.unity.bridge

import co.gartelor.link.api.GartelorLogLevel
import co.gartelor.link.api.GartelorLogger
import java.time.Instant

/**
 * The SDK's logger while Unity drives it: each message goes to [forward] with its level in lower
 * case and the time in ISO-8601 UTC.
 */
internal class BridgeLogger(private val forward: (BridgeLogPayload) -> Unit) : GartelorLogger {
    override fun log(level: GartelorLogLevel, tag: String, msg: String) {
        forward(BridgeLogPayload(level.name.lowercase(), tag, msg, Instant.now().toString()))
    }
}
