package app.unity.bridge

import co.gartelor.link.bridge.GartelorLinkBridge
import com.unity3d.player.UnityPlayer

// Tells the Unity "GartelorLink" object when the account was linked.
internal val LinkCompletedForwarder: (String) -> Unit = { linkedAt ->
    if (!GartelorLinkBridge.isPlayerTeardownInProgress) {
        runCatching { JsonHolder.json.encodeToString(BridgeLinkCompletedResponse.serializer(), BridgeLinkCompletedResponse(linkedAt)) }
            .onSuccess { UnityPlayer.UnitySendMessage("GartelorLink", "OnLinkCompleted", it) }
    }
}
