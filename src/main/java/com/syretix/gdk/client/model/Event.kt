/*
 * An event name with a Long timestamp and JSON-tree properties.
 */
package com.syretix.gdk.client.model

import com.google.gson.JsonElement

data class Event(
    val name: String,
    val timestamp: Long,
    val properties: JsonElement
)
