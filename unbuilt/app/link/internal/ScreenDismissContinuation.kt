package app.link.internal

import co.gartelor.link.api.GartelorLink

// Suspending bridge into [GartelorLink.invokeOnScreenDismissed] on the given link.
internal class ScreenDismissContinuation internal constructor(private val link: GartelorLink) {

    suspend fun run(): Result<Any?> {
        // Both arguments are null, and the Result comes straight from the link.
        return link.invokeOnScreenDismissed(null, null)
    }
}
