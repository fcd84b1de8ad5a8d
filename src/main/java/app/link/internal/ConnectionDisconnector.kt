package app.link.internal

import java.net.HttpURLConnection

/** Disconnects [connection]; the throwable it receives is ignored. */
internal class ConnectionDisconnector(
    private val connection: HttpURLConnection,
) : (Throwable?) -> Unit {
    override fun invoke(throwable: Throwable?) {
        // This runs even when the throwable is null, so normal completion also disconnects.
        connection.disconnect()
    }
}
