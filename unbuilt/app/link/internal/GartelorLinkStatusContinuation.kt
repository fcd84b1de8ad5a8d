package app.link.internal

import co.gartelor.link.api.GartelorLink

// Suspending bridge into [GartelorLink.invokeOnStatusChanged] on the given link.
internal class GartelorLinkStatusContinuation internal constructor(private val link: GartelorLink) {

    suspend fun run(): Result<Any?> {
        // Passes null as the only argument and returns the link's Result unchanged.
        return link.invokeOnStatusChanged(null)
    }
}
