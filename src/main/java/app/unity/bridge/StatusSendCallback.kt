/*
 * Passes each received Status unchanged to the sendStatus function it wraps.
 */
package app.unity.bridge

import co.gartelor.link.api.Status

internal class StatusSendCallback(val sendStatus: (Status) -> Unit) : (Status) -> Unit {
    override fun invoke(status: Status) {
        sendStatus(status)
    }
}
