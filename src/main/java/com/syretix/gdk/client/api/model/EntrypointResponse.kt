/*
 * Nullable region, nested string maps under gdk, and error text.
 */
package com.syretix.gdk.client.api.model

data class EntrypointResponse(
    val region: String?,
    val gdk: Map<String, Map<String, String>>?,
    val error: String?,
)
