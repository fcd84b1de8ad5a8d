package com.syretix.gdk.client

import com.syretix.gdk.client.protocol.Protocol

/**
 * The callback routes: each msg is also the route whose base URL BaseUrlManager picks.
 */
internal object CallbackEndpoint {
    val play = Protocol.Name("callback", "play")
    val event = Protocol.Name("callback", "event")
}
