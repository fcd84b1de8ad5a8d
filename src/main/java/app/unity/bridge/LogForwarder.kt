package app.unity.bridge

import co.gartelor.link.bridge.GartelorLinkBridge
import com.unity3d.player.UnityPlayer
import kotlinx.serialization.encodeToString

// Forwards a native log entry to the Unity "GartelorLink" object.
internal val logForwarder: (BridgeLogPayload) -> Unit = { payload ->
    if (!GartelorLinkBridge.isMessagingDisabled) {
        // The payload is encoded as given; an encoding failure loses the log entry.
        runCatching { bridgeJson.encodeToString(payload) }
            .onSuccess { UnityPlayer.UnitySendMessage("GartelorLink", "OnNativeLog", it) }
    }
}
