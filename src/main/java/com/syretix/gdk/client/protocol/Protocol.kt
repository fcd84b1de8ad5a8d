/*
 * Represents line-based messages as JSON arrays of the form [channel, command, id, "set:msg" name,
 * data], and answers add an error element. Subclasses only fix the command string, so all of them
 * share one encoder, toJsonArray, which Answer extends. Decoding goes through the public
 * parse(String), which returns a Result, and lists of messages are joined into newline-separated
 * text.
 */
package com.syretix.gdk.client.protocol

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.syretix.gdk.client.utils.json.JsonConverter

sealed class Protocol {

    abstract val name: Name
    abstract val cmd: String
    abstract val id: Int
    abstract val data: JsonElement
    abstract val channel: Int

    /**
     * The element order is the wire layout that parse reads back by index 0 to 4, so changing it
     * here breaks round-trips.
     */
    open fun toJsonArray(): JsonArray =
        JsonArray().apply {
            add(channel)
            add(cmd)
            add(id)
            add(name.toString())
            add(data)
        }

    fun toRequestString(): String = toJsonArray().toString()

    open class Name(val set: String, val msg: String) {
        override fun toString(): String = "$set:$msg"
    }

    data class Request(
        override val channel: Int = CHANNEL_DEFAULT,
        override val name: Name,
        override val id: Int,
        override val data: JsonElement,
        override val cmd: String = Companion.Commands.REQUEST
    ) : Protocol()

    data class Notify(
        override val channel: Int = CHANNEL_DEFAULT,
        override val name: Name,
        override val id: Int,
        override val data: JsonElement,
        override val cmd: String = Companion.Commands.NOTIFY
    ) : Protocol()

    data class Answer(
        override val channel: Int = CHANNEL_DEFAULT,
        override val name: Name,
        override val id: Int,
        override val data: JsonElement,
        override val cmd: String = Companion.Commands.ANSWER,
        val error: JsonElement
    ) : Protocol() {
        /**
         * The error goes at index 5, after the five shared elements, which is where parse looks
         * for it.
         */
        override fun toJsonArray(): JsonArray = super.toJsonArray().apply {
            add(error)
        }
    }

    companion object {

        const val CHANNEL_DEFAULT: Int = 0
        const val DELIMITER: String = "\n"

        private fun parse(element: JsonElement): Protocol = with(element) {
            require(isJsonArray) { "Expected JsonArray." }
            val array = asJsonArray
            val channel = array[0].asInt
            val cmd = array[1].asString
            val id = array[2].asInt
            // For example, "chat:send" becomes Name("chat", "send") and "a:b:c" becomes Name("a",
            // "b"), dropping "c". A name without a colon fails on it[1].
            val name = array[3].asString.split(":").let { Name(it[0], it[1]) }
            val data = array[4]
            return when (cmd) {
                Commands.REQUEST -> Request(channel, name, id, data)
                Commands.NOTIFY -> Notify(channel, name, id, data)
                Commands.ANSWER -> Answer(
                    channel,
                    name,
                    id,
                    data,
                    error = with(JsonConverter) { array.getJsonElementOrDefaultAtIndex(5) }
                )
                else -> throw IllegalArgumentException("Unknown message command: $cmd")
            }
        }

        /**
         * runCatching returns a failed Result, rather than throwing, for malformed JSON, non-array
         * input, missing indexes, wrong element types or an unknown command.
         */
        fun parse(line: String): Result<Protocol> = runCatching {
            val json = JsonParser.parseString(line)
            parse(json)
        }

        /**
         * Each message encodes as one line, so two messages give "[...]\n[...]", with no trailing
         * delimiter.
         */
        fun List<Protocol>.toRequestString(): String =
            joinToString(DELIMITER) { it.toRequestString() }

        object Commands {
            const val REQUEST: String = "req"
            const val NOTIFY: String = "ntf"
            const val ANSWER: String = "ans"
        }

    }
}
