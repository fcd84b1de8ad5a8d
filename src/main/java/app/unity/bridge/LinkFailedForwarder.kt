package app.unity.bridge

import co.gartelor.link.api.GartelorLinkError
import co.gartelor.link.bridge.GartelorLinkBridge
import com.unity3d.player.UnityPlayer

// Tells the Unity "GartelorLink" object that a linking attempt failed, and why.
internal val LinkFailedForwarder: (GartelorLinkError) -> Unit = { error ->
    if (!GartelorLinkBridge.isPlayerTeardownInProgress) {
        val payload = BridgeErrorResponse(code = "linkingFailed", message = error.message)
        runCatching { JsonHolder.json.encodeToString(BridgeErrorResponse.serializer(), payload) }
            .onSuccess { UnityPlayer.UnitySendMessage("GartelorLink", "OnLinkFailed", it) }
    }
}
