package app.link.internal

/**
 * Posts user events to `/link-account/user-events` through the tracker's API client.
 */
internal class PostUserEventsLambda(
    private val tracker: EventTracker,
    private val body: String,
) {
    suspend operator fun invoke() {
        // The base URL is read from the settings on every call. An empty 2xx answer counts
        // as delivered.
        tracker.api.callWithDefaults(
            baseUrl = tracker.strategyResolver.getBaseUrl(),
            path = "/link-account/user-events",
            method = HttpMethod.POST,
            body = body,
            onEmptyBody = { Unit },
        ) { Unit }
    }
}
