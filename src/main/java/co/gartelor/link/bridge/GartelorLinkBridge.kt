package co.gartelor.link.bridge

import android.content.Context
import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.GartelorLinkError
import co.gartelor.link.api.Config
import co.gartelor.link.api.PlacementType
import co.gartelor.link.api.PromoState
import co.gartelor.link.api.Status
import co.gartelor.link.api.error
import co.gartelor.link.api.ConfigKt
import co.gartelor.link.api.warning
import app.unity.bridge.BridgeErrorResponse
import app.unity.bridge.BridgeLogger
import app.unity.bridge.BridgeNotificationIdsRequest
import app.unity.bridge.InAppScreenResultSender
import app.unity.bridge.InGameRewardGrantForwarder
import app.unity.bridge.BridgeInitializeRequest
import app.unity.bridge.JsonHolder
import app.unity.bridge.EngageLinkCoroutine
import app.unity.bridge.FetchNotificationsCoroutine
import app.unity.bridge.LinkCompletedForwarder
import app.unity.bridge.LinkFailedForwarder
import app.unity.bridge.LogForwarder
import app.unity.bridge.NotificationsForwarder
import app.unity.bridge.ScreenPresentedForwarder
import app.unity.bridge.NotificationClickTracker
import app.unity.bridge.NotificationsShowTracker
import app.unity.bridge.PopupCtaClickTracker
import app.unity.bridge.PopupDismissTracker
import app.unity.bridge.PopupShowTracker
import app.unity.bridge.PromoClickTracker
import app.unity.bridge.PromoLoadTracker
import app.unity.bridge.BridgeStatusResponse
import app.unity.bridge.showOffer as showOfferFlow
import app.unity.bridge.showRewardHub as showRewardHubFlow
import app.unity.bridge.startLinking as startLinkingFlow
import app.unity.bridge.startNotificationPolling as startNotificationPollingFlow
import app.unity.bridge.stopNotificationPolling as stopNotificationPollingFlow
import com.unity3d.player.UnityPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal object GartelorLinkBridge {
    /**
     * SupervisorJob keeps one failed flow from cancelling the scope, so later bridge calls can
     * still launch. Every flow runs on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** Set by [notifyPlayerQuitting]. While true, errors and status updates are dropped
     *  instead of being dispatched to Unity. */
    @Volatile
    internal var isPlayerTeardownInProgress = false

    /** Sends an error back to the Unity `C#` layer via `UnitySendMessage`. */
    private fun sendError(code: String, message: String) {
        if (isPlayerTeardownInProgress) return
        // If encoding fails, nothing is sent to Unity.
        runCatching {
            JsonHolder.json.encodeToString(BridgeErrorResponse(code = code, message = message))
        }.onSuccess { json ->
            UnityPlayer.UnitySendMessage("GartelorLink", "OnError", json)
        }
    }

    /** Maps an SDK error to its bridge error code and sends it to Unity. */
    internal fun sendError(error: GartelorLinkError) {
        val code = when (error) {
            is GartelorLinkError.InvalidConfiguration -> "invalidConfiguration"
            is GartelorLinkError.ApiError -> if (error.statusCode == 429) "rateLimited" else "serverError"
            is GartelorLinkError.NetworkError -> "networkFailure"
            is GartelorLinkError.SdkDisabled -> "disabled"
            is GartelorLinkError.LinkingError -> "linkingFailed"
            is GartelorLinkError.InvalidState -> "invalidState"
            is GartelorLinkError.UnknownError -> "unexpected"
        }
        sendError(code, error.message)
    }

    /** Marks the player as quitting. Once set, every subsequent dispatch to Unity is a no-op. */
    @JvmStatic
    fun notifyPlayerQuitting() {
        // @Volatile makes the latch visible to whichever thread dispatches next.
        isPlayerTeardownInProgress = true
    }

    internal fun isPlayerTeardownInProgressForTest(): Boolean = isPlayerTeardownInProgress

    internal fun resetForTest() {
        isPlayerTeardownInProgress = false
    }

    /** Starts the engage flow. */
    fun engage(context: Context) {
        // This returns immediately, and the flow runs later on the main thread.
        scope.launch(block = EngageLinkCoroutine(context))
    }

    /** Parses the initialize request, wires the [GartelorLink] callbacks to Unity and
     *  initializes the SDK. */
    fun initialize(context: Context, json: String) {
        // Clear the teardown latch on (re)initialization.
        isPlayerTeardownInProgress = false
        // This is created before parsing so a parse failure can still be logged.
        val logger = BridgeLogger(LogForwarder)
        runCatching {
            JsonHolder.json.decodeFromString<BridgeInitializeRequest>(json)
        }.onSuccess { request ->
            val config = Config(
                integrationKey = request.integrationKey,
                gaid = request.gaid?.takeIf { it.isNotEmpty() },
                asid = request.asid?.takeIf { it.isNotEmpty() },
                oaid = request.oaid?.takeIf { it.isNotEmpty() },
                adid = request.adid?.takeIf { it.isNotEmpty() },
                afid = request.afid?.takeIf { it.isNotEmpty() },
                accountId = request.accountId?.takeIf { it.isNotEmpty() },
                notificationsPollingIntervalSec = request.notificationsPollingIntervalSec
            )
            val bridgeConfig = ConfigKt.toUnityBridgeConfig(config)

            // Last status sent to Unity; an unchanged status is not sent again.
            var latestStatus: BridgeStatusResponse? = null

            // Availability is read at send time, not taken from the callback, so every path
            // reports the same current view.
            fun sendStatus(status: Status) {
                val availability = GartelorLink.screenAvailability
                val state = when (status) {
                    is Status.NotInitialized -> "notInitialized"
                    is Status.Disabled -> "disabled"
                    is Status.Eligible -> "eligible"
                    is Status.Linked -> "linked"
                    is Status.NotAvailable -> "notAvailable"
                    is Status.Blocked -> "blocked"
                }
                // rawReason is set only for NotAvailable and is null for every other state.
                val response = BridgeStatusResponse(
                    state,
                    (status as? Status.NotAvailable)?.rawReason,
                    availability.canShowRewardHub,
                    availability.canShowOffer
                )
                // The check runs before the teardown check, so a status dropped during teardown
                // still becomes the latest, and an identical status afterwards is not sent. The
                // comparison covers the availability flags, so an availability change alone still
                // produces a send.
                if (response == latestStatus) return
                latestStatus = response
                if (isPlayerTeardownInProgress) return
                runCatching {
                    JsonHolder.json.encodeToString(response)
                }.onSuccess { statusJson ->
                    UnityPlayer.UnitySendMessage("GartelorLink", "OnStatusChanged", statusJson)
                }
            }

            // All callbacks are wired before init, so events raised during initialization reach
            // Unity.
            GartelorLink.onStatusChanged = { status -> sendStatus(status) }
            // These two callbacks carry no status, so they re-read the current one. If nothing
            // visible changed, the deduplication in sendStatus suppresses the send.
            GartelorLink.onScreenAvailabilityChanged = { sendStatus(GartelorLink.status) }
            GartelorLink.onNotAvailableRawReasonChanged = { sendStatus(GartelorLink.status) }

            GartelorLink.onLinkCompleted = LinkCompletedForwarder
            GartelorLink.onLinkFailed = LinkFailedForwarder
            GartelorLink.onNotifications = NotificationsForwarder
            GartelorLink.onInGameRewardGrantRequested = InGameRewardGrantForwarder
            GartelorLink.onError = { error -> sendError(error) }
            GartelorLink.onScreenPresented = ScreenPresentedForwarder
            GartelorLink.onScreenDismissed = InAppScreenResultSender

            GartelorLink.init(
                context = context,
                config = bridgeConfig,
                logger = logger
            )
        }.onFailure { error ->
            logger.error(
                "GartelorLink.Bridge",
                "Failed to parse initialize request: $error"
            )
            // On a parse failure the SDK is never initialized and no callbacks are wired. Unity
            // only receives this error.
            sendError(
                code = "invalidConfiguration",
                message = "Failed to parse initialize request"
            )
        }
    }

    /** Shows the offer screen. */
    fun showOffer(context: Context) {
        scope.launch { showOfferFlow(context) }
    }

    /** Shows the Reward Hub screen. */
    fun showRewardHub(context: Context) {
        scope.launch { showRewardHubFlow(context) }
    }

    /** Starts linking for the named placement, falling back to [PlacementType.POPUP] for unknown names. */
    fun startLinking(context: Context, placementName: String) {
        // Unknown or mistyped names never fail; they start linking as POPUP.
        val placement = PlacementType.fromString(placementName) ?: PlacementType.POPUP
        scope.launch { startLinkingFlow(context, placement) }
    }

    /** Starts notification polling. */
    fun startNotificationPolling() {
        scope.launch { startNotificationPollingFlow() }
    }

    /** Stops notification polling. */
    fun stopNotificationPolling() {
        scope.launch { stopNotificationPollingFlow() }
    }

    /** Fetches the current pending notifications. */
    fun fetchNotifications() {
        scope.launch(block = FetchNotificationsCoroutine())
    }

    /** Tracks a click on the notification with [notificationId]. */
    fun trackNotificationClick(notificationId: String) {
        scope.launch(block = NotificationClickTracker(notificationId))
    }

    /** Batch-impression tracking. Parses the JSON array of notification ids and tracks the
     * whole batch as shown. */
    fun trackNotificationsShow(json: String) {
        // Parsing happens synchronously on the caller's thread. A flow is launched only when the
        // batch parses.
        runCatching {
            JsonHolder.json.decodeFromString<BridgeNotificationIdsRequest>(json)
        }.onSuccess { request ->
            scope.launch(block = NotificationsShowTracker(request))
        }.onFailure { error ->
            GartelorLink.logger.error(
                "GartelorLink.Bridge",
                "Failed to parse notification IDs for NotificationsShow: $error"
            )
            // A malformed id batch is reported as unexpected, not as invalidConfiguration.
            sendError(
                code = "unexpected",
                message = "Failed to parse notification ids"
            )
        }
    }

    /** Tracks that the popup was shown. */
    fun trackPopupShow() {
        scope.launch(block = PopupShowTracker())
    }

    /** Tracks a click on the popup's CTA. */
    fun trackPopupCtaClick() {
        scope.launch(block = PopupCtaClickTracker())
    }

    /** Tracks that the popup was dismissed. */
    fun trackPopupDismiss() {
        scope.launch(block = PopupDismissTracker())
    }

    /** Tracks a promo-card load for [promoId]. */
    fun trackPromoLoad(promoId: String) {
        scope.launch(block = PromoLoadTracker(promoId))
    }

    /** Tracks a click on the promo card in [stateName] (a [PromoState] bridge wire value).
     * Unparseable states are logged and dropped. */
    fun trackPromoClick(stateName: String) {
        // An unknown state is not sent to Unity as an error; it is only logged as a warning.
        val state = PromoState.fromString(stateName)
        if (state == null) {
            GartelorLink.logger.warning(
                "GartelorLink.Bridge",
                "trackPromoClick ignored - unknown state '$stateName'"
            )
            return
        }
        scope.launch(block = PromoClickTracker(state))
    }
}
