/*
 * Request body for account/signup: a provider name plus nested user and password credentials.
 */
package com.syretix.gdk.client.api

data class AccountSignUpReq(
    val provider: String,
    val auth: Auth
) {
    data class Auth(
        val user: String,
        val password: String
    )
}
