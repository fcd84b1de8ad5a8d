package app.link.internal

import kotlinx.serialization.Serializable

// ----------------------------- Config DTO -----------------------------
@Serializable
internal data class RemoteConfigResponse(
    val linkingStrategy: String = "system_browser",
    val opportunisticIdCollection: OpportunisticIdCollection = OpportunisticIdCollection()
)
