/*
 * Serializable initialization request: only integrationKey is required, the identifiers default to
 * null, and the polling interval defaults to 30 seconds.
 */
package app.unity.bridge

import kotlinx.serialization.Serializable

@Serializable
data class BridgeInitializeRequest(
    val integrationKey: String,
    val gaid: String? = null,
    val asid: String? = null,
    val oaid: String? = null,
    val adid: String? = null,
    val afid: String? = null,
    val accountId: String? = null,
    val notificationsPollingIntervalSec: Int = 30
)
