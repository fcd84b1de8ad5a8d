package app.link.internal

import co.gartelor.link.api.GartelorLink

internal class TrackingStoreProvider(
    private val owner: SdkComponents,
) : () -> EventTracker {
    /**
     * Each call builds a new EventTracker; the logger comes from GartelorLink.logger, not from
     * owner.
     */
    override fun invoke(): EventTracker {
        return EventTracker(
            scope = owner.scope,
            storage = owner.eventStorage,
            api = owner.apiClient.value,
            strategyResolver = owner.strategyResolver.value,
            logger = GartelorLink.logger,
        )
    }
}
