package app.unity.bridge

import co.gartelor.link.api.GartelorLinkError
import co.gartelor.link.bridge.GartelorLinkBridge

/**
 * Errors skip local encoding and go through GartelorLinkBridge.sendError instead.
 */
internal val errorForwarder: (GartelorLinkError) -> Unit = { error ->
    GartelorLinkBridge.sendError(error)
}
