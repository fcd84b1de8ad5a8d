package com.syretix.gdk.net.base.http.data

import java.io.ByteArrayInputStream

/**
 * @param statusCode 状态码
 * @param headers 响应头
 * @param body 响应体
 * @param wasCached 是否缓存
 *
 */
data class HttpResponse(
    val statusCode: Int,
    val headers: Map<String, List<String>>,
    val body: ByteArrayInputStream?,
    val wasCached: Boolean,
) {
    fun isSuccessful(): Boolean {
        // Only 2xx counts; 3xx responses, including 304, return false.
        return statusCode in 200..299
    }
}
