package app.link.internal

import co.gartelor.link.api.NotAvailableReason
import co.gartelor.link.api.Status

/**
 * Maps the wire-level [SerializableRoot] into the public [Status]
 * sum type.
 *
 * [onUnknownStatus] is invoked when a not-available response carries
 * the `unknown_status` reason.
 */
internal object StatusMapper {

    fun map(
        root: SerializableRoot,
        onUnknownStatus: () -> Unit
    ): OfferInfo = when (root) {
        is Eligible -> OfferInfo(
            status = Status.Eligible,
            clickUrl = root.url
        )

        is Linked -> OfferInfo(
            status = Status.Linked(linkedAt = root.linkedAt),
            rewardHubUrl = root.rewardHubUrl,
            offerUrl = root.offerUrl
        )

        is NotAvailable -> {
            // The callback fires before the result is built, and only for this exact reason
            // string. Other unrecognised reasons map to UNKNOWN without it.
            if (root.reason == "unknown_status") {
                onUnknownStatus()
            }
            // serverReason keeps the raw string even when fromString does not recognise it.
            OfferInfo(
                status = Status.NotAvailable(
                    reason = NotAvailableReason.fromString(root.reason) ?: NotAvailableReason.UNKNOWN,
                    serverReason = root.reason
                )
            )
        }

        is Blocked -> OfferInfo(
            status = Status.Blocked(reason = root.reason)
        )
    }
}
