/*
 * Holds the configuration and the stores passed in, and wires the network client, strategy
 * resolver, page fetcher, account module, message poller and event tracker as lazy values that
 * share one coroutine scope. createController forces the lazies it needs and hands the resulting
 * instances to a new LinkController.
 */
package app.link.internal

import android.content.Context
import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.Config
import co.gartelor.link.api.error
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Holds the SDK's shared components, created lazily, and builds the [LinkController].
 */
internal class SdkComponents(
    context: Context,
    val config: Config,
    val deviceIdentity: DeviceIdentity,
    val settingsStore: SettingsStore,
    val eventStorage: LinkedStateStore,
    val optOutUpdater: OptOutUpdater,
    val identifierResolver: IdentifierResolver,
) {
    val appContext = context.applicationContext
    /**
     * The SupervisorJob keeps one failed child coroutine from cancelling its siblings or the scope
     * itself, and the handler logs any exception that a launched coroutine leaves uncaught.
     */
    val scope: CoroutineScope =
        CoroutineScope(
            SupervisorJob() +
                Dispatchers.Default +
                CoroutineExceptionHandler { _, throwable ->
                    error(GartelorLink.logger, "GartelorLink.Lifecycle", "Uncaught exception in SDK callback: $throwable")
                },
        )

    // Components are resolved lazily on first use.
    val headersProvider = lazy(StoreFactory(this))
    val apiClient: Lazy<NetworkClient> = lazy(LinkStoreFactory(this))
    val strategyResolver: Lazy<LinkStrategyResolver> = lazy(ServiceFactory(this))
    val pageFetcher: Lazy<PageFetcher> = lazy { PageFetcher(apiClient.value, strategyResolver.value) }
    /**
     * The factory reads pageFetcher, so first access here also creates the fetcher, the API client
     * and the strategy resolver.
     */
    val linkAccountModule: Lazy<LinkAccountModule> = lazy(SessionFactory(this))
    val messagePoller: Lazy<MessagePoller> = lazy(MessagePollerFactory(this))
    val eventTracker: Lazy<EventTracker> = lazy(TrackingStoreProvider(this))

    /**
     * Each call builds a new controller, but every call passes the same lazily created instances
     * and the same scope.
     */
    fun createController(): LinkController = LinkController(
        appContext,
        scope,
        config,
        strategyResolver.value,
        linkAccountModule.value,
        messagePoller.value,
        eventTracker.value,
        optOutUpdater,
        identifierResolver,
        apiClient.value,
        deviceIdentity,
        GartelorLink.logger,
    )
}
