/*
 * Shows one in-app web screen at a time and turns it into a result. present holds a non-waiting
 * mutex around the whole showing: it runs beforeOpen, opens the screen on the main thread, reports
 * the result, and then always clears the shared fields and unlocks. presentWithRetry builds a
 * screen in the current Activity and suspends until the screen delivers a LinkResult. When asked
 * to recreate, it waits for a replacement Activity and builds the screen again. The volatile
 * fields hold the state these paths share.
 */
package app.link.internal

import android.app.Activity
import co.gartelor.link.api.GartelorLogger
import co.gartelor.link.api.InAppScreenResult
import co.gartelor.link.api.InAppScreenType
import co.gartelor.link.api.debug
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume

internal class InAppScreenPresenter(
    private val logger: GartelorLogger,
    internal val activityTracker: ActivityTracker,
) {
    @Volatile var currentType: InAppScreenType? = null
    @Volatile var activeScreen: ScreenHandle? = null
    /**
     * A cached result is handed straight to the next rebuilt screen instead of showing it. present
     * resets it to null.
     */
    @Volatile var lastResult: InAppScreenResult? = null
    /**
     * awaitActivity and OnCancelHandler set this to null once a wait ends.
     */
    @Volatile var endActivityWait: (() -> Unit)? = null

    private val screenFactory = InAppScreens.factory(logger)

    companion object {
        // A count above this ends the retry loop, so the fourth consecutive rebuild without a load
        // gives up.
        const val MAX_RECREATIONS = 3
        const val ACTIVITY_WAIT_MS = 2_000L
    }

    private val presentLock = Mutex()

    suspend fun present(
        activity: Activity,
        type: InAppScreenType,
        url: String,
        headers: Map<String, String>,
        beforeOpen: suspend () -> Unit,
        onResult: suspend (InAppScreenResult) -> Unit,
        onCleanup: suspend (InAppScreenResult?) -> Unit,
        onSync: () -> Unit,
    ): InAppScreenResult? {
        // tryLock does not wait. A second call while a screen is up returns null at once and never
        // reaches the finally below.
        if (!presentLock.tryLock()) {
            logger.debug("GartelorLink.WebView", "Cannot present $type: $currentType is already active")
            return null
        }

        currentType = type
        var opened = false
        var result: InAppScreenResult? = null

        try {
            beforeOpen()
            // Set only after beforeOpen succeeds. If beforeOpen throws, the finally still unlocks
            // but skips onCleanup.
            opened = true

            result = withContext(Dispatchers.Main) {
                // The allowlist gate: a URL it refuses fails the screen before anything is shown.
                openInAppScreen(url, this@InAppScreenPresenter, activity, type, headers, onSync)
            }

            onResult(result)
        } finally {
            // NonCancellable lets the reset and unlock finish even if the caller is cancelled.
            // onCleanup receives null when no result was produced.
            withContext(Dispatchers.Main + NonCancellable) {
                currentType = null
                activeScreen = null
                lastResult = null
                if (opened) onCleanup(result)
                presentLock.unlock()
            }
        }

        return result
    }

    suspend fun presentWithRetry(
        activity: Activity,
        type: InAppScreenType,
        url: String,
        headers: Map<String, String>,
        onSync: () -> Unit,
    ): InAppScreenResult {
        var currentActivity = activity
        // Consecutive rebuilds in which the page never loaded.
        var recreationsWithoutLoad = 0

        while (true) {
            val outcome = suspendCancellableCoroutine<LinkResult> { cont ->
                val delivered = AtomicBoolean(false)
                val screen = screenFactory.create(currentActivity, type, url, headers, onSync) { result ->
                    if (delivered.compareAndSet(false, true)) {
                        activeScreen = null
                        cont.resume(result)
                    }
                }
                activeScreen = screen

                // Cancelling the caller dismisses the screen so it does not outlive the wait.
                cont.invokeOnCancellation {
                    screen.dismiss()
                    activeScreen = null
                }

                val cached = lastResult
                if (cached != null) {
                    screen.deliver(cached)
                } else if (cont.isActive) {
                    screen.show()
                }
            }

            // Any outcome other than these two loops again and rebuilds the screen in the same
            // Activity.
            if (outcome is ClosedResult) return outcome.result

            if (outcome is NeedsRecreate) {
                // Example: four rebuilds in a row without a load count 1, 2, 3, 4, and the fourth
                // returns Cancelled. Any load in between resets the count to 0.
                if (outcome.pageLoaded) {
                    recreationsWithoutLoad = 0
                } else {
                    recreationsWithoutLoad++
                }
                if (recreationsWithoutLoad > MAX_RECREATIONS) {
                    logger.debug("GartelorLink.WebView", "$type recreated $recreationsWithoutLoad times without loading - giving up")
                    return InAppScreenResult.Cancelled
                }

                val newActivity = awaitActivity(currentActivity)
                if (newActivity == null) {
                    logger.debug("GartelorLink.WebView", "No Activity replaced ${currentActivity.javaClass.name} in time - $type is cancelled")
                    // A result cached during the wait wins over Cancelled.
                    return lastResult ?: InAppScreenResult.Cancelled
                }

                logger.debug("GartelorLink.WebView", "Rebuilding $type in ${newActivity.javaClass.name}")
                currentActivity = newActivity
            }
        }
    }

    suspend fun awaitActivity(old: Activity): Activity? {
        // The tracker hands over the next Activity of the same class that resumes; a result that
        // arrives meanwhile ends the wait with null.
        val result = withTimeoutOrNull(ACTIVITY_WAIT_MS) {
            ActivityStatusAwaiter(this@InAppScreenPresenter, old).await()
        }
        // Cleared on both success and timeout, so no stale hook remains for a later wait.
        endActivityWait = null
        return result
    }
}
