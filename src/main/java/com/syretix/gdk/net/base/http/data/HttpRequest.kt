/*
 * Models an outgoing request as a mutable object that defaults to GET with an empty url, no
 * headers and no body. Builder keeps a configuration lambda and applies it to a request when build
 * runs. The extension functions wrap strings or byte arrays as a RequestBody whose length is the
 * byte count.
 */
package com.syretix.gdk.net.base.http.data

import com.syretix.gdk.net.base.common.Http
import java.nio.charset.Charset

class HttpRequest {
    /**
     * 请求url
     */
    var url: String = ""

    /**
     * 请求方法
     * [Http.Method]
     */
    var method: Http.Method = Http.Method.GET

    /**
     * 请求头
     */
    var headers: Map<String, String> = emptyMap()

    /**
     * 请求体
     */
    var body: RequestBody? = null

    abstract class RequestBody {
        /**
         * content-type
         */
        abstract fun contentType(): String

        /**
         * content-length
         */
        abstract fun contentLength(): Long

        /**
         * content
         */
        abstract fun contentBody(): ByteArray
    }

    /**
     * 创建请求构建器
     *
     * @param block 配置请求
     */
    class Builder(private val block: HttpRequest.() -> Unit) {
        /**
         * 构建请求
         *
         * @param base 基础请求
         * @return 请求
         */
        fun build(base: HttpRequest = HttpRequest()): HttpRequest {
            // The block changes the given instance, and that same object is returned, so a shared
            // base is modified in place.
            block.invoke(base)
            return base
        }
    }
}

/**
 * 将字符串转换为请求体
 *
 * @param contentType 内容类型
 * @param charset   字符集
 */
fun String.toRequestBody(contentType: String, charset: Charset = Charsets.UTF_8): HttpRequest.RequestBody {
    // The length is counted after encoding, so "é" in UTF-8 gives 2 bytes for 1 character.
    val bytes = this.toByteArray(charset)
    return bytes.toRequestBody(contentType)
}

/**
 * 将字节数组转换为请求体
 *
 * @param contentType 内容类型
 */
fun ByteArray.toRequestBody(contentType: String): HttpRequest.RequestBody {
    return object : HttpRequest.RequestBody() {
        override fun contentType(): String = contentType
        override fun contentLength(): Long = this@toRequestBody.size.toLong()
        /**
         * The array is returned without copying, so later writes to it show up in the body.
         */
        override fun contentBody(): ByteArray = this@toRequestBody
    }
}
