/*
 * Reply for account/signin, which Api.SignIn.fromJson decodes to get the session string.
 */
package com.syretix.gdk.client.api

data class AccountSignInRes(
    val session: String
)
