package app.link.internal

/** Property reference to [OfferInfo.rewardHubUrl]. */
internal val rewardHubUrlProperty = OfferInfo::rewardHubUrl
