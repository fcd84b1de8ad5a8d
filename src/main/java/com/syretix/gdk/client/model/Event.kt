package com.syretix.gdk.client.model

import common.DataObject

/**
 * Name, timestamp and properties are all required; none may be null.
 */
data class Event(
    val name: String,
    val timestamp: Long,
    val properties: DataObject
)
