package app.unity.bridge

import co.gartelor.link.bridge.GartelorLinkBridge
import com.unity3d.player.UnityPlayer
import kotlinx.serialization.encodeToString

// Forwards a native log entry to the Unity "GartelorLink" object.
internal val LogForwarder: (BridgeLogPayload) -> Unit = { payload ->
    if (!GartelorLinkBridge.isPlayerTeardownInProgress) {
        // The payload is encoded as given; an encoding failure loses the log entry.
        runCatching { JsonHolder.json.encodeToString(payload) }
            .onSuccess { UnityPlayer.UnitySendMessage("GartelorLink", "OnNativeLog", it) }
    }
}
