/*
 * Turns protocol messages into JSON POST requests and their replies back into typed results. A
 * ProtocolMsgHandler builds the request protocol, toHttpRequest posts it to baseUrl plus the
 * message's set and msg path segments over the shared httpClient, and toProtocol rebuilds an
 * answer that the handler unwraps. Each public call runs inside runCatching or maps such a Result,
 * so thrown errors reach the caller as failed Results. sendCallback and signIn only choose the
 * handler, URL and headers.
 */
package com.syretix.gdk.client.api

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonParser
import android.content.Context
import android.net.Uri
import com.syretix.gdk.GDKENV
import com.syretix.gdk.client.api.model.LoginResponse
import com.syretix.gdk.client.model.CallbackRequest
import com.syretix.gdk.client.protocol.Protocol
import com.syretix.gdk.client.protocol.ProtocolMsgHandler
import com.syretix.gdk.client.utils.json.JsonConverter
import com.syretix.gdk.net.HttpClientFactory
import com.syretix.gdk.net.base.common.Http
import com.syretix.gdk.net.base.http.data.HttpRequest
import com.syretix.gdk.net.base.http.data.HttpResponse
import com.syretix.gdk.net.base.http.data.toRequestBody
import com.syretix.gdk.net.base.http.interceptor.Interceptor
import java.io.InputStreamReader

class ApiService(context: Context,
                 private val interceptors: List<Interceptor> = listOf()) {
    /**
     * Built once from the context and interceptors and shared by every request this service sends.
     */
    private val httpClient = HttpClientFactory.create(context, interceptors)

    private fun Protocol.Request.toHttpRequest(
        baseUrl: String,
        headers: Map<String, String>? = null
    ): HttpRequest {
        return HttpRequest.Builder {
            method = Http.Method.POST
            // Each name part is appended as its own encoded path segment, so a baseUrl ending in
            // /api/v1 with set "a" and msg "b" gives /api/v1/a/b.
            url = Uri.parse(baseUrl).buildUpon().appendPath(name.set).appendPath(name.msg).build().toString()
            if (headers != null) this.headers = headers
            toRequestString()
            body = data.toString().toRequestBody("application/json")
        }.build()
    }


    /**
     * A non-success status or a missing body throws; the body is read as UTF-8 and its root must
     * be a JSON object, or asJsonObject throws as well.
     */
    private fun HttpResponse.toProtocol(request: Protocol): Protocol.Answer {
        if (!isSuccessful()) {
            throw IllegalArgumentException("Request failed $statusCode")
        }
        val body = body ?: throw IllegalArgumentException("Response body is null")
        val root = JsonParser.parseReader(InputStreamReader(body, Charsets.UTF_8)).asJsonObject

        // Channel, name and id are copied from the request. Only data and error come from the
        // body, and each falls back to JsonNull when absent.
        return Protocol.Answer(
            channel = request.channel,
            name = request.name,
            id = request.id,
            data = JsonConverter.getJsonElementOrDefault(root, "data", JsonNull.INSTANCE),
            error = JsonConverter.getJsonElementOrDefault(root, "error", JsonNull.INSTANCE)
        )
    }

    suspend fun <T : Any, R : Any> request(baseUrl: String, handler: ProtocolMsgHandler<T, R>, req: T?, headers: Map<String, String>? = null): Result<R> = runCatching {
        val requestProtocol = handler.toRequest(req)
        val httpRequest = requestProtocol.toHttpRequest(baseUrl, headers)

        val response = httpClient.send(httpRequest)

        // Result.map does not catch, so an exception thrown by toProtocol or unwrap escapes to the
        // enclosing runCatching and becomes the returned failure.
        val responseProtocol = response.map { it.toProtocol(requestProtocol) }

        responseProtocol.map { handler.unwrap(it) }.getOrThrow()
    }

    suspend fun <T : Any> requestUnit(baseUrl: String, handler: ProtocolMsgHandler<T, Unit>, req: T?, headers: Map<String, String>? = null): Result<Unit> = runCatching {
        val requestProtocol = handler.toRequest(req)
        val httpRequest = requestProtocol.toHttpRequest(baseUrl, headers)

        // Here success rests only on the Result of send; the response itself is not parsed.
        httpClient.send(httpRequest).getOrThrow()
    }

    class CallbackMsgHandler(name: Protocol.Name) : ProtocolMsgHandler<JsonElement, Unit>(name = name) {
        override fun toJson(value: JsonElement?): JsonElement {
            return value ?: JsonNull.INSTANCE
        }
        override fun fromJson(json: JsonElement) {
        }
    }

    suspend fun sendCallback(baseUrl: String, request: CallbackRequest): Result<CallbackRequest> {
        val userKey =request.sn?.userId
        val userSN = request.sn?.seq?.toString()
        // The two user headers go together or not at all: if either the user id or the sequence is
        // missing, no headers are passed.
        val headers = if (userKey != null && userSN != null) {
            mapOf("gdk-user-key" to userKey, "gdk-user-sn" to userSN)
        } else { null }
        val handler = CallbackMsgHandler(name = request.name)
        val resp = requestUnit(baseUrl, handler, request.data, headers)
        // On success the same request object is returned; a failure is passed through unchanged.
        return resp.map { request }
    }

    suspend fun signIn(token: String?): Result<LoginResponse> {
        val req = AccountSignInReq(token = token)
        val res = request(
            GDKENV.backendUrl("https://callback.gamehub.example/api/v1"),
            Api.SignIn,
            req
        )
        // Only the session field of the sign-in reply is carried into LoginResponse.
        return res.map {
            LoginResponse(
                session = it.session,
            )
        }
    }
}
