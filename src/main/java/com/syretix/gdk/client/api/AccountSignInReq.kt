/*
 * Request body for account/signin; Api.SignIn serializes it, including a null token.
 */
package com.syretix.gdk.client.api

data class AccountSignInReq(
    val token: String?
)
