package app.link.internal

import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Polls once on the poller's dispatcher, waits, and repeats until the launched job is cancelled.
 */
internal fun MessagePoller.launchPolling(scope: CoroutineScope): Job = scope.launch {
    while (isActive) {
        withContext(dispatcher) {
            pollOnce()
        }
        // Back off exponentially after consecutive failures (at most five doublings, capped at 300 seconds).
        var delaySeconds = intervalSeconds
        if (consecutiveFailures != 0) {
            // For example, an interval of 30 with two failures waits 30 × 4 = 120 seconds. Seven
            // failures give 30 × 32 = 960, so 300 is used instead.
            delaySeconds = min(delaySeconds * (1 shl min(consecutiveFailures, 5)), 300)
        }
        delay(delaySeconds * 1000L)
    }
}
