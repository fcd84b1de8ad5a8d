/*
 * Immutable device description in which only gaid may be null.
 */
package com.syretix.gdk.client.model

data class DeviceInfo(
    val gaid: String?,
    val limitAdTracking: Boolean,
    val model: String,
    val manufacturer: String,
    val osName: String,
    val osVersion: String,
    val locale: String,
    val timezone: String
)
