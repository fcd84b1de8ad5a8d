/*
 * Reply for account/signup, which Api.SignUp.fromJson decodes to get the token.
 */
package com.syretix.gdk.client.api

data class AccountSignUpRes(
    val token: String
)
