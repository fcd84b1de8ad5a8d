package app.unity.bridge

import co.gartelor.link.api.InAppScreenType
import co.gartelor.link.bridge.GartelorLinkBridge
import com.unity3d.player.UnityPlayer
import kotlinx.serialization.encodeToString

// Tells the Unity "GartelorLink" object which in-app screen was presented.
internal val ScreenPresentedForwarder: (InAppScreenType) -> Unit = { screenType ->
    val payload = BridgeScreenPresentedResponse(screen = screenType.value)
    if (!GartelorLinkBridge.isPlayerTeardownInProgress) {
        // An encoding failure drops the message silently. Nothing is sent while GartelorLinkBridge
        // messaging is disabled.
        runCatching { JsonHolder.json.encodeToString(payload) }
            .onSuccess { UnityPlayer.UnitySendMessage("GartelorLink", "OnScreenPresented", it) }
    }
}
