/*
 * Serializable payload naming the presented screen; ScreenPresentedForwarder fills it from
 * InAppScreenType.value.
 */
package app.unity.bridge

import kotlinx.serialization.Serializable

@Serializable
data class BridgeScreenPresentedResponse(
    val screen: String
)
