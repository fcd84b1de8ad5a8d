package app.link.internal

/**
 * Posts user events to `/link-account/user-events` through the tracker's API client.
 */
internal class PostUserEventsLambda(
    private val tracker: EventTracker,
    private val userId: String,
) {
    suspend operator fun invoke() {
        // The user id is sent as the auth identity, and the transport label is read from the
        // config on every call.
        tracker.api.callWithDefaults(
            transportLabel = tracker.config.getStrategyLabel(),
            path = "/link-account/user-events",
            method = HttpMethod.POST,
            authIdentity = userId,
            responseHandler = UserEventsResponseHandler,
            errorHandler = UserEventsErrorHandler,
        )
    }
}
