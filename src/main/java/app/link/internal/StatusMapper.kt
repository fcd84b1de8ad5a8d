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
    ): SdkScreenState = when (root) {
        is Eligible -> SdkScreenState(
            status = Status.Eligible,
            linkingUrl = root.url
        )

        is Linked -> SdkScreenState(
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
            // rawReason keeps the raw string even when fromString does not recognise it.
            SdkScreenState(
                status = Status.NotAvailable(
                    reason = NotAvailableReason.fromString(root.reason) ?: NotAvailableReason.UNKNOWN,
                    rawReason = root.reason
                )
            )
        }

        is Blocked -> SdkScreenState(
            status = Status.Blocked(reason = root.reason)
        )
    }
}

/** The status of this response as the SDK holds it; [logger] warns about an unknown status. */
internal fun SerializableRoot.toSdkScreenState(logger: () -> Unit): SdkScreenState = StatusMapper.map(this, logger)
