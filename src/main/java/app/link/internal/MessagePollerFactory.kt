/*
 * Builds a new message poller on each call from the owner's scope, account ID, polling interval,
 * page fetcher, event tracker and settings store, using the shared GartelorLink logger.
 */
package app.link.internal

import co.gartelor.link.api.GartelorLink

internal class MessagePollerFactory(
    private val owner: SdkComponents,
) : () -> MessagePoller {
    override fun invoke(): MessagePoller {
        return MessagePoller(
            scope = owner.scope,
            accountId = owner.config.accountId,
            pageFetcher = owner.pageFetcher.value,
            settingsStore = owner.settingsStore,
            pollIntervalSeconds = owner.config.notificationsPollingIntervalSec,
            eventTracker = owner.eventTracker.value,
            logger = GartelorLink.logger,
        )
    }
}
