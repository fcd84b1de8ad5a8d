package app.link.internal

import co.gartelor.link.api.GartelorLink

internal class ServiceFactory2(
    private val owner: SdkComponents,
) : () -> MessagePoller {
    /**
     * Each call builds a new poller. Account and interval are read from the config at that moment.
     */
    override fun invoke(): MessagePoller {
        return MessagePoller(
            scope = owner.scope,
            accountId = owner.config.accountId,
            httpClient = owner.httpClient.value,
            ioDispatcher = owner.dispatcher,
            intervalSec = owner.config.notificationsPollingIntervalSec,
            eventTracker = owner.eventTracker.value,
            sharedLogger = GartelorLink.logger,
        )
    }
}
