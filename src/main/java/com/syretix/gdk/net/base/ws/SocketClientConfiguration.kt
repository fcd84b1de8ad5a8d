/*
 * Collects the block that later configures the socket engine.
 */
package com.syretix.gdk.net.base.ws

import com.syretix.gdk.net.base.ws.engine.SocketEngineConfiguration

class SocketClientConfiguration<T : SocketEngineConfiguration> {
    internal var engineConfig: SocketEngineConfiguration.() -> Unit = {}
    
    fun engine(block: SocketEngineConfiguration.() -> Unit) {
        // A later call replaces the earlier block rather than chaining onto it.
        engineConfig = block
    }
}
