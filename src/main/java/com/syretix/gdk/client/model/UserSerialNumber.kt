/*
 * Pairs a non-null userId with a Long sequence number, both required.
 */
package com.syretix.gdk.client.model

data class UserSerialNumber(
    val userId: String,
    val seq: Long
)
