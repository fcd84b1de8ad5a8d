/*
 * Only pseudoId is required; userId and the org.json properties may be null.
 */
package com.syretix.gdk.client.model

import org.json.JSONObject

data class UserInfo(
    val userId: String?,
    val properties: JSONObject?,
    val pseudoId: String
)
