/*
 * Copies the grant's id, timestamp and each reward's amount and code into a RewardGrantPayload,
 * then targets the Unity method OnInGameRewardGrantRequested. The payload is built even when
 * player teardown is in progress, but it is only encoded and sent when it is not.
 */
package app.unity.bridge

import co.gartelor.link.api.InGameRewardGrant
import co.gartelor.link.bridge.GartelorLinkBridge
import com.unity3d.player.UnityPlayer
import kotlinx.serialization.encodeToString

// Serializes a requested in-game reward grant and sends it to the Unity "GartelorLink" object.
internal val InGameRewardGrantForwarder: (InGameRewardGrant) -> Unit = { rewardGrant ->
    val payload = RewardGrantPayload(
        id = rewardGrant.id,
        timestamp = rewardGrant.timestamp,
        rewards = rewardGrant.rewards.map { reward ->
            RewardPayload(amount = reward.amount, code = reward.code)
        }
    )
    if (!GartelorLinkBridge.isPlayerTeardownInProgress) {
        // runCatching swallows encoding failures, so the grant is dropped without any message or
        // error reaching Unity.
        runCatching { JsonHolder.json.encodeToString(payload) }
            .onSuccess { UnityPlayer.UnitySendMessage("GartelorLink", "OnInGameRewardGrantRequested", it) }
    }
}
