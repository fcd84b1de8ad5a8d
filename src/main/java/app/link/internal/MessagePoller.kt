package app.link.internal

import co.gartelor.link.api.GartelorLink
import co.gartelor.link.api.GartelorLinkError
import co.gartelor.link.api.GartelorLogger
import co.gartelor.link.api.debug
import co.gartelor.link.api.info
import co.gartelor.link.api.verbose
import co.gartelor.link.api.warning
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Polls the message stream for one account and hands each new batch to GartelorLink callbacks.
 * Ticks deliver only while the poller is open and this account is still current.
 */
internal class MessagePoller(
    private val scope: CoroutineScope,
    private val accountId: String?,
    internal val pageFetcher: PageFetcher,
    internal val settingsStore: SettingsStore,
    private val pollIntervalSeconds: Int,
    private val eventTracker: EventTracker,
    private val logger: GartelorLogger,
) {
    // Poll work runs one task at a time: poll ticks and manual drains share `streamToken`.
    private val dispatcher = Dispatchers.Default.limitedParallelism(1)
    private var pollJob: Job? = null
    private var running = false

    @Volatile
    private var closed = false
    private var streamToken: String? = null
    private var tokenRestored = false
    private var failureCount = 0

    // Consecutive refusals of the stored token. Once the streak reaches three the token is
    // forgotten; rate limits, server errors and failures without a status code end the streak.
    private var tokenRefusals = 0

    // Guards the timer state (`running`, `pollJob`).
    private val pollLock = Mutex()

    // Keeps drains from overlapping.
    private val fetchLock = Mutex()

    // Held while a tick delivers its result, and while closing.
    private val stopLock = Mutex()

    /**
     * Requests batches back to back, without waiting between them, until a request brings
     * nothing new or the budget of [MAX_DRAIN_ITERATIONS] requests is used up.
     */
    private suspend fun pollUntilDrained() {
        restoreStreamToken()

        var iterations = 0
        while (true) {
            // After three requests in a row the drain stops. The next tick continues from the
            // saved token.
            if (iterations >= MAX_DRAIN_ITERATIONS) {
                warning(
                    logger,
                    TAG,
                    "Drain budget of $MAX_DRAIN_ITERATIONS request(s) exhausted - stopping, next poll continues",
                )
                return
            }
            iterations++

            if (!pollOnce()) return
        }
    }

    /**
     * Restarts the timer after a manual fetch, unless the poller is closed or polling was stopped.
     */
    internal suspend fun ensurePollingTimer() =
        pollLock.withLock {
            if (closed || !running) return@withLock

            if (pollJob?.isActive != true) {
                info(logger, TAG, "Polling timer restarted after manual fetch")
                pollJob =
                    scope.launch(dispatcher) {
                        // A restarted timer waits before its first drain, because the manual fetch
                        // has just drained.
                        while (isActive) {
                            delay(
                                1000L *
                                    if (failureCount != 0) {
                                        // Exponential backoff, capped at MAX_RETRY_DELAY_SECONDS.
                                        // With a 30 s interval and 2 failures: 30 * 4 = 120 s. The
                                        // shift stops at 5, so with 6 failures: 30 * 32 = 960,
                                        // capped to 300 s.
                                        minOf(pollIntervalSeconds * (1 shl minOf(failureCount, 5)), MAX_RETRY_DELAY_SECONDS)
                                    } else {
                                        pollIntervalSeconds
                                    },
                            )
                            fetchLock.withLock { pollUntilDrained() }
                        }
                    }
            }
        }

    private suspend fun dispatchNotifications(batch: MessagesBatch) {
        // Receipt is tracked by notification id, and only when the batch holds notifications.
        if (batch.notifications.isNotEmpty()) {
            verbose(logger, TAG, "Received ${batch.notifications.size} notification(s)")
            GartelorLink.invokeOnNotifications(batch.notifications)
            eventTracker.track(TRACK_NOTIFICATIONS_RECEIVE, NotificationsReceiveRequest(batch.notifications.map { it.id }).payload)
        }

        if (batch.grants.isEmpty()) return
        verbose(logger, TAG, "Received ${batch.grants.size} reward grant(s)")
        batch.grants.forEach { GartelorLink.invokeOnInGameRewardGrantRequested(it) }
    }

    internal suspend fun requestMessages(streamToken: String?): Result<MessagesBatch> = runOnIo { fetchMessages(streamToken) }

    /**
     * Reacts to a failed fetch of the message stream.
     *
     * Rate limits (429), server errors (5xx) and failures without a status code end the refusal
     * streak. Any other status extends it; after [MAX_TOKEN_REFUSALS] refusals the stored token
     * is forgotten so the next poll bootstraps.
     */
    private suspend fun onFetchError(e: Throwable) {
        val statusCode = (e as? GartelorLinkError.ApiError)?.statusCode
        if (statusCode == null || statusCode == 429 || statusCode in 500..599) {
            tokenRefusals = 0
            return
        }

        tokenRefusals++

        if (tokenRefusals < MAX_TOKEN_REFUSALS || streamToken == null || closed) return

        warning(logger, TAG, "Token refused ${tokenRefusals}x - forgetting it, next poll bootstraps")
        streamToken = null
        // Persisted as an empty string, which restoreStreamToken reads back as no token.
        settingsStore.updateSettings { it.copy(messagesToken = "") }
        tokenRefusals = 0
    }

    suspend fun isPollingEnabled(): Boolean = settingsStore.loadSettings().notificationPollingEnabled

    private fun logDroppedMessages(skipped: List<SkippedMessage>) {
        val unknownTypes = skipped.filterIsInstance<UnknownTypeInfo>().map { it.type }
        val unsupportedActions = skipped.filterIsInstance<UnsupportedAction>().map { it.type }
        // Everything that is neither an unknown type nor an unsupported action counts as
        // malformed. For example, 5 skipped with 2 unknown and 1 unsupported gives 2 malformed.
        val malformed = skipped.size - unknownTypes.size - unsupportedActions.size
        warning(
            logger,
            TAG,
            "Dropped ${skipped.size} message(s): unknown types $unknownTypes, unsupported actions $unsupportedActions, malformed $malformed",
        )
    }

    /**
     * When the account differs from the last one stored, records the new account and clears the
     * stored message stream token.
     */
    internal suspend fun onAccountChanged(accountId: String?) {
        // An empty stored id means no account was recorded yet.
        val lastAccountId = settingsStore.loadSettings().lastAccountId.ifEmpty { null }

        // Same account: the stored token stays valid and is kept.
        if (lastAccountId == accountId) return
        debug(logger, TAG, "Account changed ($lastAccountId → $accountId), clearing message stream token")
        settingsStore.updateSettings(ValueSetter(accountId))
    }

    private suspend fun restoreStreamToken() {
        // The stored token is read once per poller. After that the in-memory token leads and is
        // written back on each delivered batch.
        if (tokenRestored) return
        streamToken = settingsStore.loadSettings().messagesToken.ifEmpty { null }
        tokenRestored = true
        debug(logger, TAG, "Restored message stream token=$streamToken from preferences")
    }

    /**
     * Closes the poller for good. Takes [stopLock] and then [pollLock], so a close cannot
     * interleave with a tick that is delivering its result, nor with a start or stop.
     */
    suspend fun closePoller() =
        stopLock.withLock {
            pollLock.withLock {
                if (closed) return@withLock

                // Set before the job is cancelled, so a tick already past its fetch sees the
                // poller as closed and drops its batch.
                closed = true
                running = false
                info(logger, TAG, "Poller closed")
                pollJob?.cancel()
                pollJob = null
            }
        }

    /**
     * Drains the queue right away. A running timer is cancelled for the drain and restarted
     * afterwards, also when the drain fails.
     */
    suspend fun fetchNow() {
        if (closed) return

        val wasRunning =
            pollLock.withLock {
                // Records whether the timer was really active before cancelling it. Only then is
                // it restarted afterwards.
                val job = pollJob
                val active = job?.isActive == true
                pollJob = null
                job?.cancel()
                active
            }

        try {
            withContext(dispatcher) {
                fetchLock.withLock { pollUntilDrained() }
            }
        } finally {
            // Launched in the scope rather than awaited here, so the restart still happens when
            // this coroutine was cancelled mid-drain.
            if (wasRunning) scope.launch { ensurePollingTimer() }
        }
    }

    /**
     * A tick may only deliver while its job is active, the poller is open and the SDK's current
     * account is still the one this poller was made for.
     */
    private suspend inline fun isPollingActive(): Boolean = coroutineContext.isActive && !closed && accountId == GartelorLink.currentAccountId

    private suspend fun pollOnce(): Boolean {
        val currentToken = streamToken
        val fetch = requestMessages(currentToken)
        val exception = fetch.exceptionOrNull()
        if (exception != null) {
            stopLock.withLock {
                // Checked under stopLock so a concurrent close cannot slip in. When the poller has
                // stood down, the failure is not counted and not reported.
                if (!isPollingActive()) return false

                failureCount++
                onFetchError(exception)
                val retryDelay =
                    if (failureCount != 0) {
                        minOf(pollIntervalSeconds * (1 shl minOf(failureCount, 5)), MAX_RETRY_DELAY_SECONDS)
                    } else {
                        pollIntervalSeconds
                    }
                warning(
                    logger,
                    TAG,
                    "Polling fetch failed (failure #$failureCount, next in ${retryDelay}s): $exception",
                )
                GartelorLink.invokeOnError(exception.toLinkError())
            }
            return false
        }

        val batch = fetch.getOrThrow()
        // Any successful response resets the backoff and the refusal streak.
        failureCount = 0
        tokenRefusals = 0

        if (batch.skipped.isNotEmpty()) logDroppedMessages(batch.skipped)

        // An unchanged token means nothing new, which ends the drain. Both counters have already
        // been reset, so this still counts as a success.
        if (batch.next == currentToken) return false

        return stopLock.withLock {
            // Neither the token nor the stored state advances here, so a later poll asks for this
            // batch again.
            if (!isPollingActive()) {
                warning(logger, TAG, "Messages dropped - poller stood down during polling")
                return@withLock false
            }

            // Callbacks run before the token moves on. If dispatch throws, the token keeps its old
            // value and the batch is requested again.
            dispatchNotifications(batch)

            streamToken = batch.next
            settingsStore.updateSettings { settings -> settings.copy(messagesToken = batch.next) }

            true
        }
    }

    /**
     * Starts the polling timer unless the poller is closed or a timer is already running.
     */
    suspend fun startPolling() =
        pollLock.withLock {
            running = true

            if (closed) {
                debug(logger, TAG, "Start ignored - poller closed")
                return@withLock
            }

            if (pollJob?.isActive == true) {
                debug(logger, TAG, "Polling already active, skipping start")
                return@withLock
            }

            failureCount = 0
            info(logger, TAG, "Polling started (interval=${pollIntervalSeconds}s)")
            pollJob =
                scope.launch(dispatcher) {
                    // A fresh start drains at once and only then waits.
                    while (isActive) {
                        fetchLock.withLock { pollUntilDrained() }
                        delay(
                            1000L *
                                if (failureCount != 0) {
                                    minOf(pollIntervalSeconds * (1 shl minOf(failureCount, 5)), MAX_RETRY_DELAY_SECONDS)
                                } else {
                                    pollIntervalSeconds
                                },
                        )
                    }
                }
        }

    /**
     * Stops the polling timer; a later manual fetch does not restart it.
     */
    suspend fun stopPolling() =
        pollLock.withLock {
            // With running false, ensurePollingTimer will not bring the timer back after a manual
            // fetch.
            running = false
            info(logger, TAG, "Polling stopped")
            pollJob?.cancel()
            pollJob = null
        }

    private companion object {
        const val TAG = "GartelorLink.Poll"
        const val MAX_DRAIN_ITERATIONS = 3
        const val MAX_TOKEN_REFUSALS = 3
        const val MAX_RETRY_DELAY_SECONDS = 300
        const val TRACK_NOTIFICATIONS_RECEIVE = "link_notifications_receive"
    }
}
