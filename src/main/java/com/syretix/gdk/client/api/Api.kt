package com.syretix.gdk.client.api

import com.google.gson.JsonElement

import com.syretix.gdk.client.protocol.Protocol
import com.syretix.gdk.client.protocol.ProtocolMsgHandler
import com.syretix.gdk.client.utils.json.JsonConverter

/**
 * Represents the "public" protocol api
 * */
object Api {
    /**
     * Endpoint names: protocol type and protocol message type
     * */
    object Endpoint {
        /**
         * Both endpoints share protocol type "account" and differ only in message type.
         */
        object SignIn : Protocol.Name("account", "signin")
        object SignUp : Protocol.Name("account", "signup")
    }

    /**
     * Endpoint.SignIn must stay qualified: unqualified SignIn here names this handler object, not
     * the endpoint name.
     */
    object SignIn : ProtocolMsgHandler<AccountSignInReq, AccountSignInRes>(Endpoint.SignIn) {
        override fun fromJson(json: JsonElement): AccountSignInRes {
            return JsonConverter.toObject(json, AccountSignInRes::class.java);
        }

        /**
         * value is nullable and is passed to the converter as is; no null check happens here.
         */
        override fun toJson(value: AccountSignInReq?): JsonElement {
            return JsonConverter.toJsonElement(value);
        }
    }

    /**
     * Same pattern as SignIn: the qualified Endpoint.SignUp keeps the name from resolving to this
     * object.
     */
    object SignUp : ProtocolMsgHandler<AccountSignUpReq, AccountSignUpRes>(Endpoint.SignUp) {
        override fun fromJson(json: JsonElement): AccountSignUpRes {
            return JsonConverter.toObject(json, AccountSignUpRes::class.java);
        }

        override fun toJson(value: AccountSignUpReq?): JsonElement {
            return JsonConverter.toJsonElement(value);
        }
    }


}
