/*
 * Wraps an HttpURLConnection as a function returning a response header's value by name.
 */
package app.link.internal

import java.net.HttpURLConnection

internal class HttpHeaderReader(private val connection: HttpURLConnection) : (String) -> String? {
    override fun invoke(name: String): String? = connection.getHeaderField(name)
}
