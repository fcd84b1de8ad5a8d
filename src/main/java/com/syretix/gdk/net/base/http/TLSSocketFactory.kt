/*
 * Wraps another SSLSocketFactory. The cipher-suite queries pass straight through, and every
 * createSocket overload gets a socket from the delegate, then hands it to enableTls before
 * returning it. The layered overload applies the same step to a socket built over an existing
 * connection.
 */
package com.syretix.gdk.net.base.http

import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/**
 * Hands out the delegate's sockets with TLS 1.2 and 1.3 enabled, where the socket supports them.
 */
class TLSSocketFactory(private val delegate: SSLSocketFactory) : SSLSocketFactory() {
    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket =
        enableTls(delegate.createSocket(s, host, port, autoClose))

    override fun createSocket(host: String, port: Int): Socket = enableTls(delegate.createSocket(host, port))

    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket =
        enableTls(delegate.createSocket(host, port, localHost, localPort))

    override fun createSocket(host: InetAddress, port: Int): Socket = enableTls(delegate.createSocket(host, port))

    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket =
        enableTls(delegate.createSocket(address, port, localAddress, localPort))

    /**
     * A socket that is not an SSLSocket is returned unchanged.
     */
    private fun enableTls(socket: Socket): Socket {
        if (socket is SSLSocket) {
            // This filters by protocol name: supported [TLSv1, TLSv1.1, TLSv1.2, TLSv1.3] gives
            // [TLSv1.2, TLSv1.3], so older protocols are switched off even where the delegate had
            // enabled them.
            socket.enabledProtocols = socket.supportedProtocols
                .filter { it == "TLSv1.2" || it == "TLSv1.3" }.toTypedArray()
        }
        return socket
    }
}
