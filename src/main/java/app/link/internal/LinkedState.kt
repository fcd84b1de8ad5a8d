package app.link.internal

import kotlinx.serialization.Serializable

/** Server status response for a linked account. */
@Serializable
internal data class Linked(
    val linkedAt: String,
    val featureFlags: FeatureFlags = FeatureFlags(),
    val offer: Offer,
    val rewardHubUrl: String? = null,
    val offerUrl: String? = null,
) : SerializableRoot()
