/*
 * Carries the session string, which, unlike the entrypoint fields, is non-null.
 */
package com.syretix.gdk.client.api.model

data class LoginResponse(
    val session: String
)
