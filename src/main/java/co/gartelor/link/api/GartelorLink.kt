/*
 * Holds the host's callbacks in @Volatile function fields. It reads status and screen availability
 * from the current controller, and forwards each suspend operation to that controller through a
 * null-safe call. init only launches initializeSdk on initScope and returns before impl is set, so
 * an operation that runs while impl is still null returns without effect. Each invokeOn* method
 * hands a callable to deliver, which runs it on the main thread. The settings and tracking stores
 * are cached per file path, so every caller in the process shares one store for each file.
 */
package co.gartelor.link.api

import android.content.Context
import android.os.Build
import app.link.internal.ErrorNotifier
import app.link.internal.InAppScreenDismissLogger
import app.link.internal.InGameRewardGrantInvoker
import app.link.internal.LifecycleErrorHandler
import app.link.internal.LinkCompletedLogger
import app.link.internal.LinkCompletedNotifier
import app.link.internal.LinkController
import app.link.internal.LinkOfferOpenedEvent
import app.link.internal.LinkedStateStore
import app.link.internal.LinkingCancelledLogger
import app.link.internal.LinkingErrorLogger
import app.link.internal.NotificationsInvoker
import app.link.internal.NotificationsLogger
import app.link.internal.NotificationsReceiveRequest
import app.link.internal.NotifyLinkFailedAction
import app.link.internal.OfferClosedEvent
import app.link.internal.OfferUrlReference
import app.link.internal.RewardGrantLogger
import app.link.internal.RewardHubClosedEvent
import app.link.internal.RewardHubOpenedEvent
import app.link.internal.SafeCallbackRunner
import app.link.internal.ScreenDismissedCallback
import app.link.internal.ScreenPresentedNotifier
import app.link.internal.SettingsStore
import app.link.internal.StatusChangedNotifier
import app.link.internal.StatusLogger
import app.link.internal.UnhandledExceptionHandler
import app.link.internal.logScreenPresented
import app.link.internal.rewardHubUrlProperty
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The account-linking SDK's entry point: host callbacks, the current status, and the operations,
 * each delegated to the [LinkController] that [init] creates. Operations called before [init]
 * do nothing.
 */
@OptIn(InternalSdkApi::class)
object GartelorLink {
    @Volatile var onStatusChanged: (Status) -> Unit = StatusLogger
    /**
     * Unlike the others, this default is an empty lambda, so availability changes are dropped
     * until the host assigns a callback.
     */
    @Volatile var onScreenAvailabilityChanged: (ScreenAvailability) -> Unit = {}
    @Volatile var onNotAvailableRawReasonChanged: (Status.NotAvailable) -> Unit = NotAvailableNoOpCallback
    @Volatile var onLinkCompleted: (String) -> Unit = LinkCompletedLogger
    @Volatile var onLinkFailed: (GartelorLinkError) -> Unit = LinkingErrorLogger::logError
    @Volatile var onLinkCancelled: () -> Unit = LinkingCancelledLogger
    @Volatile var onNotifications: (List<LinkNotification>) -> Unit = NotificationsLogger
    @Volatile var onInGameRewardGrantRequested: (InGameRewardGrant) -> Unit = RewardGrantLogger
    @Volatile var onError: (GartelorLinkError) -> Unit = LifecycleErrorHandler
    /**
     * These two are internal, so only code inside the module can replace the screen callbacks.
     */
    @Volatile internal var onScreenPresented: (InAppScreenType) -> Unit = ::logScreenPresented
    @Volatile internal var onScreenDismissed: (InAppScreenType, InAppScreenResult) -> Unit = InAppScreenDismissLogger

    /**
     * The setter is internal, so a host cannot assign a logger directly; the logger argument of
     * init is passed to initializeSdk instead.
     */
    @Volatile var logger: GartelorLogger = GartelorLogger.Companion.noOpLogger
        internal set

    /**
     * This is computed on every read: it is NotInitialized while impl or its linkState is null,
     * and afterwards whatever the controller currently reports.
     */
    val status: Status get() = impl?.linkState?.status ?: Status.NotInitialized

    /**
     * Until a controller exists, each read builds a new default ScreenAvailability().
     */
    val screenAvailability: ScreenAvailability get() = impl?.linkState?.screenAvailability ?: ScreenAvailability()

    /**
     * This is null while impl or its config is null.
     */
    internal val currentAccountId: String? get() = impl?.config?.accountId

    /**
     * Every operation and property above goes through this field, so a null here is what makes
     * them return defaults or do nothing.
     */
    @Volatile internal var impl: LinkController? = null
    internal val initMutex = Mutex()
    /**
     * This is a var captured once when the object is first loaded, not read from Build on each
     * use.
     */
    internal var currentSdkInt = Build.VERSION.SDK_INT
    /**
     * SupervisorJob keeps a failed initialization from cancelling the scope, so a later init call
     * can still launch. Dispatchers.Default keeps that work off the main thread.
     */
    internal val initScope =
        CoroutineScope(SupervisorJob() + Dispatchers.Default + UnhandledExceptionHandler(CoroutineExceptionHandler))

    /**
     * getOrPut on a ConcurrentHashMap keeps the first value stored for a path, so concurrent
     * callers end up sharing one store per file.
     */
    private val settingsStores = ConcurrentHashMap<String, SettingsStore>()
    private val trackingEventsStores = ConcurrentHashMap<String, LinkedStateStore>()

    /** One settings store per file for the process; the legacy DataStore file is migrated once. */
    internal fun getOrCreateSdkPreferencesStore(context: Context): SettingsStore {
        // The path depends only on filesDir, so any Context of the same app resolves to the same
        // key and the same store.
        val file = File(context.filesDir, "gartelor_link/sdk_preferences.json")
        return settingsStores.getOrPut(file.path) {
            SettingsStore(file, File(context.filesDir, "datastore/gartelor_link.preferences_pb"))
        }
    }

    /** One tracking queue per file for the process. */
    internal fun getOrCreateTrackingEventsStore(context: Context): LinkedStateStore {
        val file = File(context.filesDir, "gartelor_link/tracking_events.json")
        return trackingEventsStores.getOrPut(file.path) { LinkedStateStore(file) }
    }

    /** Starts initialization in the background; results arrive through the callbacks. */
    fun init(context: Context, config: Config, logger: GartelorLogger? = null) {
        // This returns at once. An engage or startLinking call made right after init may therefore
        // find impl still null and do nothing.
        initScope.launch { initializeSdk(logger, config, context) }
    }

    suspend fun engage(context: Context) {
        // The safe call makes this a no-op while impl is null; the other operations below behave
        // the same way.
        impl?.engage(context)
    }

    suspend fun startLinking(context: Context, placement: PlacementType) {
        impl?.startLinking(context, placement)
    }

    suspend fun showOffer(context: Context) {
        // This matches showRewardHub except for the screen type, the URL source and the
        // opened/closed event pair; both pass Status.Linked as the only allowed status class.
        impl?.showInAppScreen(
            context, InAppScreenType.OFFER, setOf(Status.Linked::class), OfferUrlReference,
            LinkOfferOpenedEvent.INSTANCE, OfferClosedEvent.INSTANCE,
        )
    }

    suspend fun showRewardHub(context: Context) {
        impl?.showInAppScreen(
            context, InAppScreenType.REWARD_HUB, setOf(Status.Linked::class), rewardHubUrlProperty,
            RewardHubOpenedEvent.INSTANCE, RewardHubClosedEvent.INSTANCE,
        )
    }

    suspend fun startNotificationPolling() {
        impl?.startNotificationPolling()
    }

    suspend fun stopNotificationPolling() {
        impl?.stopNotificationPolling()
    }

    suspend fun fetchNotifications() {
        impl?.fetchNotifications()
    }

    /** Queues the event under its type's name, with the type's own fields as payload. */
    @InternalSdkApi
    suspend fun trackEvent(type: TrackingEventType) {
        // Each known type puts its own fields in the payload, for example PromoLoad("promo-9")
        // gives {"promoId":"promo-9"}. NotificationsShow reuses NotificationsReceiveRequest, so
        // both give {"notificationIds":[...]}. Any other type, such as the popup events, gets {}.
        val payload = when (type) {
            is TrackingEventType.NotificationsReceive -> NotificationsReceiveRequest(type.notificationIds).payload
            is TrackingEventType.NotificationsShow -> NotificationsReceiveRequest(type.notificationIds).payload
            is TrackingEventType.NotificationClick -> buildJsonObject { put("notificationId", type.notificationId) }
            is TrackingEventType.PromoClick -> buildJsonObject { put("state", type.state.value) }
            is TrackingEventType.PromoLoad -> buildJsonObject { put("promoId", type.state) }
            else -> buildJsonObject {}
        }
        // The event is dropped when impl or its eventTracker is null. Otherwise it is stored under
        // type.type, e.g. link_promo_click.
        impl?.eventTracker?.track(type.type, payload)
    }

    /**
     * Each invokeOn* method wraps its argument in a callable and returns the Result that deliver
     * produces.
     */
    internal suspend fun invokeOnStatusChanged(status: Status) = deliver(StatusChangedNotifier(status))

    /**
     * The lambda reads onScreenAvailabilityChanged only when it runs on the main thread, so it
     * uses the callback assigned most recently.
     */
    internal suspend fun invokeOnScreenAvailabilityChanged(availability: ScreenAvailability) =
        deliver { onScreenAvailabilityChanged(availability) }

    internal suspend fun invokeOnNotAvailableRawReasonChanged(status: Status.NotAvailable) =
        deliver(NotAvailableReasonInvoker(status))

    internal suspend fun invokeOnLinkCompleted(linkedAt: String) = deliver(LinkCompletedNotifier(linkedAt))

    internal suspend fun invokeOnLinkFailed(error: GartelorLinkError) = deliver(NotifyLinkFailedAction(error))

    /**
     * The field is read when this method is called, not when deliver later runs the callback on
     * the main thread.
     */
    internal suspend fun invokeOnLinkCancelled() = deliver(onLinkCancelled)

    internal suspend fun invokeOnNotifications(notifications: List<LinkNotification>) =
        deliver(NotificationsInvoker(notifications))

    internal suspend fun invokeOnInGameRewardGrantRequested(grant: InGameRewardGrant) =
        deliver(InGameRewardGrantInvoker(grant))

    internal suspend fun invokeOnError(error: GartelorLinkError) = deliver(ErrorNotifier(error))

    internal suspend fun invokeOnScreenPresented(type: InAppScreenType) = deliver(ScreenPresentedNotifier(type))

    internal suspend fun invokeOnScreenDismissed(type: InAppScreenType, result: InAppScreenResult) =
        deliver(ScreenDismissedCallback(type, result))

    /** Host callbacks run one at a time on the main thread; a throwing one is logged. */
    private suspend fun deliver(callback: () -> Unit): Result<Unit> =
        withContext(Dispatchers.Main) { SafeCallbackRunner(callback)(this) }.map {}
}
