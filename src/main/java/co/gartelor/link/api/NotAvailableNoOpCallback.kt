/*
 * Callback for a NotAvailable status that ignores the value and does nothing.
 */
package co.gartelor.link.api

internal object NotAvailableNoOpCallback : (Status.NotAvailable) -> Unit {
    override fun invoke(value: Status.NotAvailable) = Unit
}
