/*
 * Base for typed converters bound to a single Protocol.Name: outgoing values become Request
 * messages with sequential ids, and incoming messages are turned into R by the subclass's fromJson
 * applied to their data.
 */
package com.syretix.gdk.client.protocol

import com.google.gson.JsonElement
import com.syretix.gdk.client.utils.json.JsonConverter
import java.util.concurrent.atomic.AtomicInteger

abstract class ProtocolMsgHandler<T : Any, R : Any>(
    private val name: Protocol.Name
) {

    companion object {
        /**
         * This counter is shared by every handler because it lives in the companion, so ids keep
         * increasing across names, starting at 1, and getAndIncrement keeps them distinct across
         * threads.
         */
        private val requestId: AtomicInteger = AtomicInteger(1)

        fun toRequest(name: Protocol.Name, value: Any?, channel: Int = Protocol.CHANNEL_DEFAULT): Protocol.Request =
            Protocol.Request(
                channel = channel,
                name = name,
                id = requestId.getAndIncrement(),
                data = JsonConverter.toJsonElement(value)
            )

    }

    fun toRequest(value: T?, channel: Int = Protocol.CHANNEL_DEFAULT): Protocol.Request =
        toRequest(name, value, channel)

    fun unwrap(msg: Protocol): R = fromJson(msg.data)

    abstract fun toJson(value: T?): JsonElement

    abstract fun fromJson(json: JsonElement): R
}
