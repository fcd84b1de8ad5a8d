package app.link.internal

/**
 * Posts user events to `/link-account/user-events` through the tracker's API client.
 */
internal class PostUserEventsLambda(
    private val tracker: EventTracker,
    private val body: String,
) {
    suspend operator fun invoke() {
        // The transport label is read from the config on every call. An empty 2xx answer counts
        // as delivered.
        tracker.api.callWithDefaults(
            baseUrl = tracker.config.getStrategyLabel(),
            path = "/link-account/user-events",
            method = HttpMethod.POST,
            body = body,
            onEmptyBody = { Unit },
        ) { Unit }
    }
}
