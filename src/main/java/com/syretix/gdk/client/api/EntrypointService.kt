/*
 * Fetches the entrypoint configuration with one GET request and decodes the JSON reply into an
 * EntrypointResponse. Transport errors, a non-success status, a missing body and parse errors all
 * end as a failed Result, because the whole fetch runs inside runCatching.
 */
package com.syretix.gdk.client.api

import com.google.gson.JsonParser
import android.content.Context
import com.syretix.gdk.GDKENV
import com.syretix.gdk.client.api.model.EntrypointResponse
import com.syretix.gdk.client.utils.json.JsonConverter
import com.syretix.gdk.net.HttpClientFactory
import com.syretix.gdk.net.base.common.Http
import com.syretix.gdk.net.base.http.data.HttpRequest
import java.io.InputStreamReader

/**
 * Entrypoint API服务层 - 负责HTTP请求和响应处理
 */
class EntrypointService(
    context: Context
) {
    private val httpClient = HttpClientFactory.create(
        context = context,
        interceptors = listOf()
    )
    
    /**
     * 获取entrypoint配置
     */
    suspend fun fetchEntrypoint(): Result<EntrypointResponse> = runCatching {
        val baseUrl = GDKENV.backendUrl("https://entrypoint.gamehub.example/external")
        // Debug builds send gdk_f=development and all others send gdk_f=production, appended as
        // the only query parameter.
        val debug = if (GDKENV.BuildConfig.DEBUG) {
            "development"
        } else {
            "production"
        }
        val httpRequest = HttpRequest.Builder {
            method = Http.Method.GET
            url = "$baseUrl?gdk_f=$debug"
        }.build()

        // getOrThrow rethrows a send failure so that runCatching turns it into the returned
        // failure.
        val response = httpClient.send(httpRequest).getOrThrow()

        if (!response.isSuccessful()) {
            throw IllegalArgumentException("Entrypoint request failed: ${response.statusCode}")
        }

        val body = response.body ?: throw IllegalArgumentException("Entrypoint response body is null")

        val json = JsonParser.parseReader(InputStreamReader(body, Charsets.UTF_8))

        JsonConverter.toObject(json, EntrypointResponse::class.java)
    }
}
