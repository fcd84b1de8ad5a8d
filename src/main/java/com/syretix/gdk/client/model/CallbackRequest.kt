/*
 * Pairs a Protocol.Name with JSON data; sn may be null, and key defaults to null.
 */
package com.syretix.gdk.client.model

import com.syretix.gdk.client.protocol.Protocol
import com.google.gson.JsonElement

data class CallbackRequest(
    val name: Protocol.Name,
    val data: JsonElement,
    val sn: UserSerialNumber?,
    val key: String? = null
)
