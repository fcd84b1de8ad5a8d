package app.link.internal

/** Property reference to [SdkScreenState.rewardHubUrl]. */
internal val rewardHubUrlProperty = SdkScreenState::rewardHubUrl
