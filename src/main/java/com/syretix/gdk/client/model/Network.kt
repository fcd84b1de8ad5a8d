/*
 * Network details whose five fields are all nullable strings.
 */
package com.syretix.gdk.client.model

data class Network(
    val type: String?,
    val carrier: String?,
    val mcc: String?,
    val mnc: String?,
    val country: String?
)
