/*
 * Coordinates one linking SDK instance. It holds the current screen state, checks each public
 * operation against that state, and opens linking or reward screens either in an in-app WebView or
 * through an external app. initialize resolves a strategy, or trips the killswitch to Disabled,
 * then turns device ids into request headers, syncs status and reports a session start. Every
 * status fetch is converted to an SdkScreenState and applied through updateStatus, which
 * serializes transitions on statusMutex. Only one screen is presented at a time through
 * screenPresenter, with tracking parameters added to its URL and only forwardedHeaders passed
 * along. shutdown closes any open screen, stops polling and event sending, and cancels the shared
 * scope last.
 */
package app.link.internal

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.GartelorLinkError
import co.gartelor.link.api.GartelorLogger
import co.gartelor.link.api.Config
import co.gartelor.link.api.InAppScreenResult
import co.gartelor.link.api.InAppScreenType
import co.gartelor.link.api.NotAvailableReason
import co.gartelor.link.api.PlacementType
import co.gartelor.link.api.ScreenAvailability
import co.gartelor.link.api.Status
import co.gartelor.link.api.debug
import co.gartelor.link.api.error
import co.gartelor.link.api.info
import co.gartelor.link.api.verbose
import co.gartelor.link.api.warning
import java.io.IOException
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.coroutineContext
import kotlin.jvm.internal.Ref
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * context and deviceIdentity are plain constructor parameters, not properties. deviceIdentity only
 * seeds the initial headers in init, and context goes only to the collaborators built below.
 */
internal class LinkController(
    context: Context,
    val scope: CoroutineScope,
    val config: Config,
    val strategyResolver: LinkStrategyResolver,
    val statusFetcher: LinkAccountModule,
    val messagePoller: MessagePoller,
    val eventTracker: EventTracker,
    val optOutUpdater: OptOutUpdater,
    val identityProvider: IdentifierResolver,
    val apiClient: NetworkClient,
    deviceIdentity: DeviceIdentity,
    val logger: GartelorLogger,
) {
    /**
     * screenPresenter is built with this same tracker, so a host Activity found here is the one
     * the presenter works with.
     */
    val activityTracker = ActivityTracker(logger)
    val screenPresenter = InAppScreenPresenter(logger, activityTracker)

    /**
     * Read without a lock by the status checks throughout this class. Methods that need both the
     * status and a URL from it copy it into a local first, so both come from the same state.
     */
    @Volatile
    var linkState: SdkScreenState = SdkScreenState(Status.NotInitialized)

    val syncMutex = Mutex()
    /**
     * True only while initialize runs; the finally block in initialize clears it on return,
     * failure or cancellation.
     */
    val initializing = AtomicBoolean(false)

    @Volatile
    var pendingLinkedAt: String? = null

    /**
     * Overwritten by each browser-strategy startLinking with whether an app accepted the URL. The
     * WebView branch never sets it.
     */
    @Volatile
    var browserOpened: Boolean = false

    @Volatile
    var availability: ScreenAvailability? = null

    /**
     * Volatile because applyHeaders can replace it while a screen is being presented with the
     * current value.
     */
    @Volatile
    var allowedHeaders: Map<String, String>

    /**
     * Declared before the init block, so it is already initialized when init builds the first
     * header map from it.
     */
    val headersBuilder = ConfigMapFunction(context, this)

    val foregroundTracker = AppForegroundTracker(
        context = context,
        scope = scope,
        foregroundRefresh = ForegroundRefresh(this, context),
        backgroundTask = BackgroundTask(this),
        lifecycleStopAction = LifecycleStopAction(this),
        foregroundEvent = ForegroundEventCoroutine(this),
        logger = logger,
    )

    /**
     * Property initializers and this block run in declaration order, so statusMutex, declared
     * below, is assigned only after this block has finished.
     */
    init {
        // Has no initializer, so it must be assigned here. applyHeaders later replaces it with
        // headers built from the resolved device ids.
        allowedHeaders = headersBuilder.invoke(deviceIdentity)
            .filterKeys { it in forwardedHeaders }

        scope.launch { MainDispatchLambda(this@LinkController)() }

        activityTracker.register(context)
    }

    val statusMutex = Mutex()

    suspend fun onScreenDismissed(type: InAppScreenType, result: InAppScreenResult?) {
        // A null result is reported to the public callback as Cancelled. PendingLinkNotifier then
        // runs under the status lock.
        GartelorLink.invokeOnScreenDismissed(type, result ?: InAppScreenResult.Cancelled)
        withStatusLock(PendingLinkNotifier(this))
    }

    /**
     * NonCancellable lets the presented-screen callback run to completion even if the caller's
     * coroutine is cancelled. Its outcome is returned as a Result, not thrown.
     */
    suspend fun runScreenCallback(type: InAppScreenType): Result<Unit> =
        withContext(NonCancellable) { ScreenPresentedLambda(type)() }

    suspend fun reportSessionChange(state: String?, orientation: String) {
        eventTracker.track(
            event = "session_change",
            params = buildJsonObject {
                // kotlinx put with a null String stores JsonNull, so a missing state is still sent
                // as a key.
                put("state", state)
                put("orientation", orientation)
            },
        )
    }

    /**
     * Every exit path goes through the finally block, including the early return after a strategy
     * failure, so initializing is always reset.
     */
    suspend fun initialize() {
        initializing.set(true)
        try {
            // The poller is told about the account before the strategy request, so this happens
            // even when the killswitch then trips.
            messagePoller.onAccountChanged(accountId = config.accountId)

            val result = strategyResolver.resolveStrategy()
            result.onFailure {
                handleKillswitch(it)
                return
            }

            val strategy = result.getOrThrow()
            logger.info(LOG_TAG, "Config loaded successfully")

            val deviceIds = identityProvider.resolveIds(
                config,
                strategy.opportunisticIdCollection,
            )
            // Headers are applied before the branch below, so apiClient and allowedHeaders hold
            // the resolved ids before any status sync runs.
            applyHeaders(deviceIds)

            when {
                // With no identifiers the state becomes NotAvailable(UNKNOWN) and the host gets an
                // InvalidState error. No status sync or session_start is sent on this path.
                deviceIds.deviceIdentityEmpty() -> {
                    logger.warning(
                        LOG_TAG,
                        "No device or partner identifiers available after applying collection settings",
                    )
                    updateStatus(
                        state = SdkScreenState(Status.NotAvailable(NotAvailableReason.UNKNOWN)),
                        linkedAtChanged = false,
                    )
                    GartelorLink.invokeOnError(
                        GartelorLinkError.InvalidState(
                            "Operation not allowed: No device or partner identifiers available",
                        ),
                    )
                }

                else -> {
                    syncStatus()
                    reportSessionStart()
                }
            }
        } finally {
            initializing.set(false)
        }
    }

    suspend fun stopNotificationPolling() {
        // Once disabled this returns without a callback. Unlike startNotificationPolling, stopping
        // needs no Linked status.
        if (linkState.status is Status.Disabled) return

        // The stored setting is turned off before polling stops.
        messagePoller.settingsStore.updateSettings(SettingsUpdater(false))
        messagePoller.stopPolling()
    }

    /**
     * Failures are only logged here; no error callback is invoked.
     */
    suspend fun syncStatusAfterWebView() {
        val result = statusFetcher.fetch()
        result.onSuccess { status ->
            val state = status.toSdkScreenState(logger = LinkStatusLogger(this))
            updateStatus(state = state, linkedAtChanged = true)
            logger.info(LOG_TAG_WEBVIEW, "Status synced during WebView session")
        }
        result.onFailure { fetchError ->
            logger.error(LOG_TAG_WEBVIEW, "Status sync during WebView session failed: $fetchError")
        }
    }

    suspend fun postLinkingStatusFetch(): Result<Unit> {
        val fetchResult = statusFetcher.fetch()

        // If the scope was cancelled during the fetch, for example by shutdown, nothing is applied
        // and success is returned.
        if (!scope.isActive) return Result.success(Unit)

        fetchResult.onFailure { error ->
            logger.error(LOG_TAG_LINKING, "Post-linking status fetch failed: $error")
            // The non-local return leaves the function with the fetch error before any state is
            // applied. Unlike onScreenClosed, no error callback is invoked.
            return Result.failure(error)
        }

        val state = fetchResult.getOrThrow()
            .toSdkScreenState(logger = LinkStatusLogger(this@LinkController))
        updateStatus(state = state, linkedAtChanged = true)
        logger.info(LOG_TAG_LINKING, "Post-linking status: ${state.status}")

        return Result.success(Unit)
    }

    /**
     * Checks run in a fixed order: Disabled, allowed status, URL, a screen already open, host
     * Activity. Each failed check returns before anything is tracked or shown.
     */
    suspend fun showInAppScreen(
        context: Context,
        type: InAppScreenType,
        allowedStatuses: Set<KClass<out Status>>,
        urlProvider: (SdkScreenState) -> String?,
        onOpened: LinkEvent,
        onClosed: LinkEvent,
    ) {
        if (linkState.status is Status.Disabled) {
            logger.debug(LOG_TAG_WEBVIEW, "$type requested but SDK is disabled - no-op")
            return
        }
        // The state is copied once so the status check and urlProvider see the same value even if
        // linkState changes meanwhile.
        val state = linkState
        val currentStatus = state.status
        // Matches the exact runtime class. For example, a set holding only Status.Linked::class
        // rejects every other status, including Eligible.
        if (currentStatus::class !in allowedStatuses) {
            val allowed = allowedStatuses.joinToString { it.simpleName.orEmpty() }
            val current = currentStatus::class.simpleName
            logger.debug(LOG_TAG_WEBVIEW, "$type requires status in [$allowed], current status is $current - no-op")
            return
        }
        val targetUrl = urlProvider.invoke(state)
            ?: run {
                logger.debug(LOG_TAG_WEBVIEW, "$type requested but no URL is currently available - no-op")
                return
            }
        if (screenPresenter.currentType != null) {
            logScreenAlreadyActive(type)
            return
        }
        val hostActivity = resolveActivity(context, type) ?: return
        // A fresh click id per open. sub2 is null here, so no sub2 parameter is added and any sub2
        // already in the URL is kept.
        val clickId = UUID.randomUUID()
        val finalUrl = appendTrackingParams(
            url = targetUrl,
            clickId = clickId,
            sub2 = null,
            accountId = config.accountId,
        )
        eventTracker.track(onOpened.eventName, onOpened.payload)

        logger.info(LOG_TAG_WEBVIEW, "Opening $type WebView")

        // Set by the close callback once the result has been delivered.
        val delivered = Ref.BooleanRef()
        try {
            screenPresenter.present(
                activity = hostActivity,
                type = type,
                url = finalUrl,
                headers = allowedHeaders,
                beforeOpen = ShowInAppScreenLambda(this@LinkController, type),
                onResult = ScreenResultDelivery(this, type, onClosed, delivered),
                onCleanup = InAppResultHandler(this@LinkController, type),
                onSync = LaunchRefreshAction(this),
            )
        } finally {
            // delivered stays false when present throws, is cancelled, or returns without the
            // close callback delivering a result. MarkCompletedAction then runs under
            // NonCancellable so the close handling completes even during cancellation.
            if (!delivered.element) {
                withContext(NonCancellable) { MarkCompletedAction(this@LinkController, onClosed, delivered)() }
            }
        }
    }

    /**
     * Returns null after logging and raising InvalidState. Every caller returns at once on null.
     */
    suspend fun resolveActivity(context: Context, type: InAppScreenType): Activity? {
        val hostActivity = activityTracker.findActivity(context)
        if (hostActivity == null) {
            val message = "$type needs a foreground Activity: pass the host Activity as the context " +
                "(Unity: UnityPlayer.currentActivity)"
            logger.error(LOG_TAG_WEBVIEW, message)
            GartelorLink.invokeOnError(
                GartelorLinkError.InvalidState("Operation not allowed: $message"),
            )
        }
        return hostActivity
    }

    suspend fun startLinking(context: Context, placement: PlacementType) {
        // Unlike the other gates in this class, a Disabled state here invokes the SdkDisabled
        // error callback.
        if (linkState.status is Status.Disabled) {
            GartelorLink.invokeOnError(GartelorLinkError.SdkDisabled())
            return
        }
        val linkingStrategy = strategyResolver.getLinkingStrategy()
        val state = linkState
        val currentStatus = state.status
        // Only Eligible passes. Linked, NotAvailable, Blocked and the rest all raise an
        // InvalidState error.
        if (currentStatus !is Status.Eligible) {
            val current = currentStatus::class.simpleName
            val message = "startLinking requires status Eligible, current status is $current"
            logger.debug(LOG_TAG_LINKING, message)
            GartelorLink.invokeOnError(GartelorLinkError.InvalidState("Operation not allowed: $message"))
            return
        }
        // A missing URL counts as a linking failure: link_failed is tracked with reason unknown
        // and the link-failed callback fires, not the general error callback.
        val linkingUrl = state.linkingUrl
            ?: run {
                val message = "startLinking called but no linking URL is available"
                logger.debug(LOG_TAG_LINKING, message)
                eventTracker.track(
                    event = "link_failed",
                    params = buildJsonObject { put("reason", "unknown") },
                )
                GartelorLink.invokeOnLinkFailed(
                    error = GartelorLinkError.LinkingError("Account linking failed: $message"),
                )
                return
            }

        val clickId = UUID.randomUUID()
        val finalUrl = appendTrackingParams(
            url = linkingUrl,
            clickId = clickId,
            sub2 = placement.value,
            accountId = config.accountId,
        )

        // Only the exact string webview takes the in-app path. Any other value, including null,
        // opens the URL outside the app.
        if (linkingStrategy == "webview") {
            // The busy check and Activity lookup come before link_started, so a refused open
            // tracks nothing.
            if (screenPresenter.currentType != null) {
                logScreenAlreadyActive(InAppScreenType.LINKING)
                return
            }
            val hostActivity = resolveActivity(context, InAppScreenType.LINKING) ?: return
            logger.info(LOG_TAG_LINKING, "Opening WebView (placement=$placement, clickId=$clickId)")
            eventTracker.track(
                event = "link_started",
                params = buildJsonObject {
                    put("strategy", linkingStrategy)
                    put("placement", placement.value)
                },
            )
            // Linking results go to collectScreenResult rather than a delivery object, so this
            // path has no delivered flag or finally step.
            screenPresenter.present(
                activity = hostActivity,
                type = InAppScreenType.LINKING,
                url = finalUrl,
                headers = allowedHeaders,
                beforeOpen = ShowInAppScreenLambda(this@LinkController, InAppScreenType.LINKING),
                onResult = { collectScreenResult(it) },
                onCleanup = ResultHandler(this@LinkController),
                onSync = LaunchWorkerLambda(this@LinkController),
            )
        } else {
            logger.info(LOG_TAG_LINKING, "Opening system browser (placement=$placement, clickId=$clickId)")
            // link_started is tracked before the open attempt. If it fails, openBrowser tracks
            // link_failed, so both events appear for one attempt.
            eventTracker.track(
                event = "link_started",
                params = buildJsonObject {
                    put("strategy", linkingStrategy)
                    put("placement", placement.value)
                },
            )
            browserOpened = openBrowser(context, finalUrl)
            // Tracked only when openBrowser returned true.
            if (browserOpened) eventTracker.track(event = "link_browser_opened", params = BaseEvent.emptyParams)
        }
    }

    /**
     * Returns true as soon as one intent starts. On failure it tracks link_failed, invokes the
     * link-failed callback and returns false, so callers only need the Boolean.
     */
    suspend fun openBrowser(context: Context, url: String): Boolean {
        val uri = Uri.parse(url)
        // First try an app that handles the link itself; on API 30+ browsers are excluded.
        val baseIntent = Intent(Intent.ACTION_VIEW, uri)
        baseIntent.addCategory(Intent.CATEGORY_BROWSABLE)
        // FLAG_ACTIVITY_NEW_TASK is required because context may not be an Activity. Below API 30
        // the extra flag is 0, so this first intent may already open a browser.
        baseIntent.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER
                } else {
                    0
                },
        )
        try {
            // On API 30+ this throws ActivityNotFoundException when only browsers can handle the
            // URI, which leads to the plain intent below.
            context.startActivity(baseIntent)
            return true
        } catch (_: ActivityNotFoundException) {
            logger.info(LOG_TAG_LINKING, "Rewardly app not found, falling back to system browser")
        }
        val browserIntent = Intent(Intent.ACTION_VIEW, uri)
        browserIntent.addCategory(Intent.CATEGORY_BROWSABLE)
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(browserIntent)
            return true
        } catch (_: ActivityNotFoundException) {
            logger.error(LOG_TAG_LINKING, "No browser available to handle linking URL")
            eventTracker.track(
                event = "link_failed",
                params = buildJsonObject { put("reason", "browser_open_failed") },
            )
            GartelorLink.invokeOnLinkFailed(
                GartelorLinkError.LinkingError("Account linking failed: No app available to open the linking URL"),
            )
            return false
        }
    }

    /**
     * Picks the action from the current status. Eligible starts linking with the REWARD_HUB
     * placement, Linked opens the reward hub, and any other status only logs.
     */
    suspend fun engage(context: Context) {
        when (val status = linkState.status) {
            is Status.Eligible -> startLinking(context, PlacementType.REWARD_HUB)

            is Status.Linked -> showInAppScreen(
                context = context,
                type = InAppScreenType.REWARD_HUB,
                allowedStatuses = setOf(Status.Linked::class),
                urlProvider = rewardHubUrlProperty,
                onOpened = RewardHubOpenedEvent.INSTANCE,
                onClosed = RewardHubClosedEvent.INSTANCE,
            )

            else -> {
                logger.debug(
                    LOG_TAG_WEBVIEW,
                    "engage called but current status is ${status::class.simpleName} - no-op",
                )
            }
        }
    }

    suspend fun handleLinkingResult(result: InAppScreenResult) {
        // After shutdown has cancelled the scope, results are dropped without callbacks.
        if (!scope.isActive) return

        val currentStatus = linkState.status

        when {
            // This check comes first, so a cancel or failure that arrives after the account became
            // Linked reports nothing.
            currentStatus is Status.Linked -> return

            // A Completed result sends no callback from here.
            result is InAppScreenResult.Completed -> return

            result is InAppScreenResult.Cancelled -> {
                eventTracker.track(
                    event = "link_failed",
                    params = buildJsonObject { put("reason", "user_cancelled") },
                )
                GartelorLink.invokeOnLinkCancelled()
            }

            result is InAppScreenResult.Failed -> {
                eventTracker.track(
                    event = "link_failed",
                    params = buildJsonObject { put("reason", "load_failed") },
                )
                GartelorLink.invokeOnLinkFailed(
                    error = GartelorLinkError.LinkingError("Account linking failed: ${result.reason}"),
                )
            }
        }
    }

    /**
     * The refresh is applied with linkedAtChanged true. A failed fetch is mapped by toLinkError
     * and passed to the host error callback.
     */
    suspend fun onScreenClosed(type: InAppScreenType) {
        val result = statusFetcher.fetch()
        result.fold(
            onSuccess = { status ->
                val state = status.toSdkScreenState(logger = LinkStatusLogger(this))
                updateStatus(state = state, linkedAtChanged = true)
                logger.info(LOG_TAG_WEBVIEW, "$type closed, status refreshed: ${state.status}")
            },
            onFailure = { error ->
                logger.error(LOG_TAG_WEBVIEW, "$type closed, status refresh failed: $error")
                val linkError = error.toLinkError()
                GartelorLink.invokeOnError(linkError)
            },
        )
    }

    suspend fun reportSessionStart() {
        val context = foregroundTracker.context
        // Anything but landscape, including an undefined orientation, is reported as portrait.
        val orientation =
            if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                "landscape"
            } else {
                "portrait"
            }
        eventTracker.track(
            event = "session_start",
            params = buildJsonObject { put("orientation", orientation) },
        )
    }

    suspend fun updateStatus(state: SdkScreenState, linkedAtChanged: Boolean) {
        val newStatus = state.status
        // The transition runs under statusMutex and reports whether the state became Linked.
        // link_completed is tracked after the lock is released, and only when that result is true.
        val becameLinked = withStatusLock(StatusUpdateTask(this, state, newStatus, linkedAtChanged))
        if (!becameLinked) return

        eventTracker.track(event = "link_completed", params = BaseEvent.emptyParams)
    }

    /**
     * The two labels only prefix log lines. The state is applied with linkedAtChanged false,
     * unlike the post-screen refreshes.
     */
    suspend fun fetchAndApplyStatus(okLabel: String, errorLabel: String) {
        val result = statusFetcher.fetch()
        result.fold(
            onSuccess = { status ->
                val state = status.toSdkScreenState(logger = LinkStatusLogger(this))
                updateStatus(state = state, linkedAtChanged = false)
                logger.info(LOG_TAG_LINKING, "$okLabel: ${state.status}")
            },
            onFailure = { error ->
                logger.error(LOG_TAG_LINKING, "$errorLabel: $error")
                val linkError = error.toLinkError()
                GartelorLink.invokeOnError(linkError)
            },
        )
    }

    suspend fun handleKillswitch(e: Throwable) {
        // Already Disabled means nothing is sent, logged or called back again.
        if (linkState.status is Status.Disabled) return

        // The disabled event is tracked before periodic sending is stopped below.
        // sendDisabledEvent swallows ordinary exceptions, so the shutdown steps that follow still
        // run.
        sendDisabledEvent(e)

        logger.error(LOG_TAG, "Config fetch failed - killswitch activated: $e")
        updateStatus(state = SdkScreenState(Status.Disabled), linkedAtChanged = false)
        messagePoller.stopPolling()
        eventTracker.stopPeriodicSending()
        GartelorLink.invokeOnError(GartelorLinkError.SdkDisabled())
    }

    suspend fun syncStatus() {
        // tryLock instead of lock: a sync already in flight absorbs concurrent calls, which return
        // at once rather than queue. This is a separate mutex from statusMutex, so the
        // updateStatus call inside does not contend with it.
        if (!syncMutex.tryLock()) return
        try {
            // Blocked and Disabled skip the fetch. The return inside try still passes through
            // finally, so syncMutex is always unlocked.
            when (linkState.status) {
                is Status.Blocked, is Status.Disabled -> return
                else -> fetchAndApplyStatus("Status resolved", "State fetch failed")
            }
        } finally {
            syncMutex.unlock()
        }
    }

    suspend fun fetchNotifications() {
        // Disabled returns silently, while any other status besides Linked raises InvalidState.
        if (linkState.status is Status.Disabled) return

        if (linkState.status !is Status.Linked) {
            GartelorLink.invokeOnError(
                GartelorLinkError.InvalidState("Operation not allowed: fetchNotifications requires status Linked"),
            )
            return
        }

        messagePoller.fetchNow()
    }

    // Serializes status updates; the calling coroutine's Job is the lock owner.
    suspend fun <T> withStatusLock(block: suspend () -> T): T =
        statusMutex.withLock(coroutineContext[Job]) { block() }

    /**
     * Completed and Cancelled are logged at info level, Failed at error level with its reason.
     */
    fun logScreenResult(result: InAppScreenResult) {
        when (result) {
            is InAppScreenResult.Completed -> logger.info(
                LOG_TAG_LINKING,
                "WebView closed by web client, verifying status...",
            )

            is InAppScreenResult.Cancelled -> logger.info(
                LOG_TAG_LINKING,
                "Linking cancelled by user, verifying status...",
            )

            is InAppScreenResult.Failed -> logger.error(
                LOG_TAG_LINKING,
                "Linking failed: ${result.reason}",
            )
        }
    }

    fun logScreenAlreadyActive(type: InAppScreenType) =
        logger.debug(LOG_TAG_WEBVIEW, "$type requested while another in-app screen is already active - not shown")

    /**
     * Same split as logScreenResult, but tagged for WebView and prefixed with the screen type.
     */
    fun logScreenClosed(type: InAppScreenType, result: InAppScreenResult) {
        when (result) {
            is InAppScreenResult.Completed ->
                logger.info(
                    LOG_TAG_WEBVIEW,
                    "$type screen closed by web client, refreshing status...",
                )

            is InAppScreenResult.Cancelled ->
                logger.info(
                    LOG_TAG_WEBVIEW,
                    "$type screen cancelled by user, refreshing status...",
                )

            is InAppScreenResult.Failed ->
                logger.error(
                    LOG_TAG_WEBVIEW,
                    "$type screen failed: ${result.reason}",
                )
        }
    }

    fun appendTrackingParams(
        url: String,
        clickId: UUID,
        sub2: String?,
        accountId: String?,
    ): String {
        val trackingKeys = buildSet {
            add("click_id")
            add("account_id")
            if (sub2 != null) add("sub2")
        }
        val queryStart = url.indexOf('?')
        // Without a question mark the whole URL is the base and the existing query is empty. The
        // result always ends with a query, because click_id is always added.
        val baseUrl = if (queryStart >= 0) url.substring(0, queryStart) else url
        val existingQuery = if (queryStart >= 0) url.substring(queryStart + 1) else ""

        val params = buildList {
            if (existingQuery.isNotEmpty()) {
                existingQuery.split("&")
                    .filterTo(this) { param ->
                        val key = param.substringBefore('=')
                        // Matching is on the exact text before the first equals sign, so a bare
                        // key like click_id with no value is dropped too.
                        key !in trackingKeys
                    }
            }
            add("click_id=$clickId")
            if (sub2 != null) {
                // URLEncoder uses form encoding, so a space becomes + rather than %20.
                add("sub2=${URLEncoder.encode(sub2, "UTF-8")}")
            }
            // A null accountId adds no account_id, yet any account_id already in the URL was still
            // removed above.
            accountId?.let { add("account_id=${URLEncoder.encode(it, "UTF-8")}") }
        }
        return "$baseUrl?${params.joinToString("&")}"
    }

    /**
     * Called from initialize once ids are resolved. It replaces the map built in init from the
     * constructor's deviceIdentity.
     */
    fun applyHeaders(deviceIds: DeviceIdentity) {
        val headers = headersBuilder.invoke(deviceIds)
        apiClient.headers = headers
        // apiClient keeps the full map. In-app screens get only the forwardedHeaders subset.
        allowedHeaders = headers.filterKeys { it in forwardedHeaders }
    }

    /**
     * A GartelorLinkError is unwrapped to its cause when it has one; otherwise the error itself is
     * classified. For example, a GartelorLinkError wrapping an ApiErrorBase with status 429 gives
     * rate_limited, and one with 500 gives server.
     */
    fun classifyError(error: Throwable): String =
        when (val cause = (error as? GartelorLinkError)?.cause ?: error) {
            is ResponseParseException -> "decoding"
            is ApiErrorBase -> when (cause.statusCode) {
                403 -> "forbidden"
                429 -> "rate_limited"
                else -> "server"
            }

            is IOException -> "network"
            is GartelorLinkError.NetworkError -> "network"
            else -> "server"
        }

    suspend fun sendDisabledEvent(e: Throwable) =
        try {
            eventTracker.track(
                event = "link_sdk_disabled",
                params = buildJsonObject {
                    put("reason", "config_fetch_failed")
                    put("error", classifyError(e))
                },
            )
            Unit
        } catch (e: CancellationException) {
            // Cancellation is rethrown so a cancelled coroutine stops here instead of being
            // treated as a logged failure.
            throw e
        } catch (e: Exception) {
            logger.error(LOG_TAG, "Failed to enqueue link_sdk_disabled: $e")
        }

    /**
     * Order matters: an open screen is closed as Cancelled first, then polling and event sending
     * are wound down, and scope.cancel runs last so the earlier steps are not cut off by it.
     */
    suspend fun shutdown() {
        logger.info(LOG_TAG, "Shutting down SDK instance")
        val cancelled = InAppScreenResult.Cancelled
        if (screenPresenter.currentType != null) {
            // lastResult is set before dismissal so the screen closes as Cancelled.
            screenPresenter.lastResult = cancelled
            val activeScreen = screenPresenter.activeScreen
            if (activeScreen != null) {
                val session = activeScreen as InAppScreenSession
                // Delivers the Cancelled result through the session when a screen is actually
                // showing. When only a type is set and no session exists, endActivityWait is
                // invoked if one is set.
                session.dispatch(ResultDispatcher(session, cancelled))
            } else {
                screenPresenter.endActivityWait?.invoke()
            }
        }
        activityTracker.reset()
        messagePoller.closePoller()
        eventTracker.logger.verbose(LOG_TAG_TRACKING, "Flush requested")
        // The flush runs before periodic sending stops, so queued events are handed off first.
        eventTracker.flush("timer")
        eventTracker.stopPeriodicSending()

        // The foreground tracker is shut down on the main dispatcher.
        withContext(Dispatchers.Main) { foregroundTracker.shutdown() }
        scope.cancel()
    }

    suspend fun startNotificationPolling() {
        if (linkState.status is Status.Disabled) return

        if (linkState.status !is Status.Linked) {
            GartelorLink.invokeOnError(
                GartelorLinkError.InvalidState(
                    "Operation not allowed: startNotificationPolling requires status Linked, current status is " +
                        linkState.status::class.simpleName,
                ),
            )
            return
        }
        // The setting is stored as enabled before polling starts, the reverse of
        // stopNotificationPolling.
        messagePoller.settingsStore.updateSettings(SettingsUpdater(true))
        messagePoller.startPolling()
    }

    companion object {
        private const val LOG_TAG = "GartelorLink.Lifecycle"
        private const val LOG_TAG_WEBVIEW = "GartelorLink.WebView"
        private const val LOG_TAG_LINKING = "GartelorLink.Linking"
        private const val LOG_TAG_TRACKING = "GartelorLink.Tracking"

        /**
         * Only these headers reach in-app screens. Others built by headersBuilder stay in
         * apiClient.
         */
        @JvmField
        val forwardedHeaders = setOf(
            "User-Agent",
            "X-Integration-Key",
            "X-Sdk-Version",
            "X-Sdk-Platform",
            "X-Gaid",
            "X-Asid",
            "X-Adid",
            "X-Afid",
            "X-Oaid",
            "X-App-Bundle-Id",
            "X-App-Version",
            "X-Os-Version",
            "X-Device-Model",
            "Accept-Language",
        )
    }
}
