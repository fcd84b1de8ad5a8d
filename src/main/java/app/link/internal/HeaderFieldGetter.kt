/*
 * Turns a connection into a function that looks up a response header by name.
 */
package app.link.internal

import java.net.HttpURLConnection

internal class HeaderFieldGetter(private val connection: HttpURLConnection) : (String) -> String? {
    override fun invoke(name: String): String? {
        return connection.getHeaderField(name)
    }
}
