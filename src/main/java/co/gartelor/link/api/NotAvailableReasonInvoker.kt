package co.gartelor.link.api

/**
 * Binds one NotAvailable status, so it can be passed as a no-argument callback that forwards it to
 * GartelorLink.
 */
internal class NotAvailableReasonInvoker(
    private val status: Status.NotAvailable
) : () -> Unit {
    override fun invoke() {
        GartelorLink.onNotAvailableRawReasonChanged(status)
    }
}
