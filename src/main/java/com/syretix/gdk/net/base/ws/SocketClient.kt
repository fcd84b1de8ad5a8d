/*
 * Wraps a SocketEngine so callers connect, disconnect and send text through one object, with each
 * method forwarding straight to the engine.
 */
package com.syretix.gdk.net.base.ws

import com.syretix.gdk.net.base.http.data.HttpRequest
import com.syretix.gdk.net.base.ws.data.toSocketMessage
import com.syretix.gdk.net.base.ws.engine.SocketEngine
import com.syretix.gdk.net.base.ws.engine.SocketEngineConfiguration
import com.syretix.gdk.net.base.ws.engine.SocketEngineListener

class SocketClient<T : SocketEngineConfiguration>(
    private val engine: SocketEngine,
    private val config: SocketClientConfiguration<T>
) {
    
    fun connect(request: HttpRequest, listener: SocketEngineListener) {
        engine.connect(request, listener)
    }
    
    fun disconnect() {
        engine.disconnect()
    }
    
    /**
     * The string is turned into a socket message before the engine sends it, and the Boolean is
     * whatever the engine's send reports.
     */
    fun send(message: String): Boolean {
        return engine.send(message.toSocketMessage())
    }
}
