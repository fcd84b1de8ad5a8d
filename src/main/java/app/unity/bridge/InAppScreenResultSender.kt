/*
 * Maps each in-app screen outcome to a dismissal payload, encodes it with the shared Json instance
 * and passes the string to Unity's OnScreenDismissed on the GartelorLink object. The mapping is a
 * pure step. Delivery is skipped when the player is tearing down or when encoding throws.
 */
package app.unity.bridge

import co.gartelor.link.api.InAppScreenResult
import co.gartelor.link.api.InAppScreenType
import co.gartelor.link.bridge.GartelorLinkBridge
import com.unity3d.player.UnityPlayer

/**
 * Converts a screen result to JSON and delivers it to the Unity object named GartelorLink.
 */
internal object InAppScreenResultSender : (InAppScreenType, InAppScreenResult) -> Unit {
    override fun invoke(type: InAppScreenType, result: InAppScreenResult) {
        val response =
            when (result) {
                is InAppScreenResult.Completed ->
                    BridgeScreenDismissedResponse(
                        screen = type.value,
                        result = "completed",
                        error = null
                    )

                is InAppScreenResult.Cancelled ->
                    BridgeScreenDismissedResponse(
                        screen = type.value,
                        result = "cancelled",
                        error = null
                    )

                is InAppScreenResult.Failed ->
                    BridgeScreenDismissedResponse(
                        screen = type.value,
                        result = "failed",
                        error =
                            BridgeErrorResponse(
                                code =
                                    when (type) {
                                        // Failure codes depend on the screen, not the reason: a
                                        // Failed result on OFFER yields result "failed" with code
                                        // "offerFailed" and the reason as message.
                                        InAppScreenType.LINKING -> "linkingFailed"
                                        InAppScreenType.REWARD_HUB -> "rewardHubFailed"
                                        InAppScreenType.OFFER -> "offerFailed"
                                    },
                                message = result.reason
                            )
                    )
            }

        // While teardown is flagged, the result is discarded rather than held back.
        if (!GartelorLinkBridge.isPlayerTeardownInProgress) {
            // Encoding errors are caught and dropped, so a failed encode sends nothing and never
            // throws to the caller.
            runCatching {
                JsonHolder.json.encodeToString(
                    BridgeScreenDismissedResponse.serializer(),
                    response
                )
            }.onSuccess { message: String ->
                UnityPlayer.UnitySendMessage("GartelorLink", "OnScreenDismissed", message)
            }
        }
    }
}
