package app.link.internal

import co.gartelor.link.api.GartelorLink

private class TrackingStoreProvider(
    private val owner: SdkComponents,
) : () -> EventTracker {
    /**
     * Each call builds a new EventTracker; the logger comes from GartelorLink.logger, not from
     * owner.
     */
    override fun invoke(): EventTracker {
        return EventTracker(
            scope = owner.scope,
            storage = owner.storage,
            api = owner.api,
            config = owner.config,
            logger = GartelorLink.logger,
        )
    }
}
