/*
 * Runs one request per execute call over HttpsURLConnection. It sets the method, timeouts and a
 * TLSSocketFactory wrapper, writes headers and an optional body, then reads the whole reply into
 * memory. Gzip is requested unless the caller's headers override it, and the reply is unzipped
 * only when Content-Encoding says gzip. The connection is disconnected in finally whether reading
 * succeeds or throws, so the returned HttpResponse holds a ByteArrayInputStream copy, not a live
 * stream.
 */
package com.syretix.gdk.net.http

import com.syretix.gdk.net.base.http.TLSSocketFactory
import com.syretix.gdk.net.base.http.data.HttpRequest
import com.syretix.gdk.net.base.http.data.HttpResponse
import com.syretix.gdk.net.base.http.engine.HttpEngineBase
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.util.zip.GZIPInputStream
import javax.net.ssl.HttpsURLConnection

internal class GDKHttpEngine(private val config: GDKHttpConfig) : HttpEngineBase("gdk") {

    private fun HttpsURLConnection.isGzipped(stream: InputStream): Boolean {
        val contentEncoding = getHeaderField("Content-Encoding")
        // The match ignores case, and a missing header counts as not gzipped.
        return contentEncoding?.equals("gzip", true) ?: false
    }

    private fun HttpsURLConnection.putHeaders(headers: Map<String, String>) {
        // Set before the loop so that an Accept-Encoding entry in headers replaces it.
        setRequestProperty("Accept-Encoding", "gzip")
        for (header in headers) {
            setRequestProperty(header.key, header.value)
        }
    }

    private fun HttpsURLConnection.writeBody(body: HttpRequest.RequestBody) {
        // A zero-length body sends nothing, leaving doOutput off and Content-Type unset.
        if (body.contentLength() == 0L) {
            return
        }
        doOutput = true
        setRequestProperty("Content-Type", body.contentType())
        setRequestProperty("Content-Length", body.contentLength().toString())
        outputStream.use {
            it.write(body.contentBody())
        }
    }

    @Throws(IOException::class)
    override suspend fun execute(request: HttpRequest): HttpResponse {
        val url = URL(request.url)

        // Only https URLs work here, because the cast fails for other schemes.
        val connection = url.openConnection() as HttpsURLConnection
        try {
            connection.requestMethod = request.method.name
            connection.readTimeout = config.readTimeout
            connection.connectTimeout = config.connectTimeout
            connection.sslSocketFactory = TLSSocketFactory(connection.sslSocketFactory)

            connection.putHeaders(request.headers)
            request.body?.also { connection.writeBody(it) }

            // Reading responseCode sends the request, so all request setup must come before this
            // line.
            val statusCode = connection.responseCode
            // A non-2xx reply without a body has no error stream; it reads as an empty body.
            var stream: InputStream =
                if (statusCode in 200..299) connection.inputStream else connection.errorStream ?: ByteArrayInputStream(ByteArray(0))
            if (connection.isGzipped(stream)) {
                stream = GZIPInputStream(stream)
            }

            return HttpResponse(
                statusCode,
                connection.headerFields,
                ByteArrayInputStream(stream.readBytes()),
                false
            )
        } finally {
            connection.disconnect()
        }
    }
}
