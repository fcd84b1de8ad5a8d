/*
 * Wraps a message payload as either text or raw bytes; the extension functions pick the subtype.
 */
package com.syretix.gdk.net.base.ws.data

abstract class SocketMessage {

    data class Text(val text: String) : SocketMessage()

    /**
     * Not a data class, so two Binary values compare by reference, not by byte content.
     */
    class Binary(val bytes: ByteArray) : SocketMessage()
}

fun String.toSocketMessage(): SocketMessage = SocketMessage.Text(this)

fun ByteArray.toSocketMessage(): SocketMessage = SocketMessage.Binary(this)
