package app.link.internal

import co.gartelor.link.api.InGameRewardGrant
import co.gartelor.link.api.LinkNotification

/**
 * Entries that could not be handled are kept in skipped as SkippedMessage values, alongside the
 * parsed lists.
 */
internal data class MessagesBatch(
    val notifications: List<LinkNotification>,
    val grants: List<InGameRewardGrant>,
    val next: String,
    val skipped: List<SkippedMessage>,
)
