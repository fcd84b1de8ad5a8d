/*
 * Applies a new screen state to the controller and fires the callbacks its change implies. These
 * are a status change or a changed NotAvailable raw reason, a screen availability change, the
 * start of polling on reaching Linked, and link completion, which is held back while a screen is
 * shown.
 */
package app.link.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.Status
import co.gartelor.link.api.isEquivalentTo

internal class StatusUpdateTask(
    private val owner: LinkController,
    private val newState: SdkScreenState,
    private val newStatus: Status,
    private val linkedAtChanged: Boolean,
) : suspend () -> Boolean {
    // Returns whether a new link was just established; false when there was
    // no status transition to dispatch.
    override suspend fun invoke(): Boolean {
        // The old status is read before linkState is overwritten, because the comparison below
        // needs it.
        val oldStatus = owner.linkState.status
        owner.linkState = newState
        val statusChanged = !oldStatus.isEquivalentTo(newStatus)
        if (statusChanged) {
            GartelorLink.invokeOnStatusChanged(newStatus)
        } else if (newStatus is Status.NotAvailable &&
            oldStatus is Status.NotAvailable &&
            newStatus.rawReason != oldStatus.rawReason
        ) {
            GartelorLink.invokeOnNotAvailableRawReasonChanged(newStatus)
        }

        val newAvailability = newState.screenAvailability
        // Availability is compared and published even when the status is unchanged.
        if (newAvailability != owner.availability) {
            owner.availability = newAvailability
            GartelorLink.invokeOnScreenAvailabilityChanged(newAvailability)
        }

        // Without a status change, polling and link completion are left as they are.
        if (!statusChanged) return false

        if (newStatus is Status.Linked && owner.messagePoller.isPollingEnabled()) {
            owner.messagePoller.startPolling()
        }

        // True only when the status moves into Linked from a non-Linked status and linkedAt also
        // changed. For example, NotAvailable to Linked with linkedAtChanged false gives false.
        val justLinked = linkedAtChanged && oldStatus !is Status.Linked && newStatus is Status.Linked
        if (justLinked) {
            val linkedAt = (newStatus as Status.Linked).linkedAt
            // While a screen is shown, linkedAt is stored in pendingLinkedAt instead of firing the
            // completion callback.
            if (owner.screenPresenter.currentType != null) {
                owner.pendingLinkedAt = linkedAt
            } else {
                GartelorLink.invokeOnLinkCompleted(linkedAt)
            }
        }
        return justLinked
    }
}
