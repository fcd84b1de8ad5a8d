/*
 * Polls while the scope is active: each pass waits the poll interval, lengthened after failures,
 * then runs fetchAndUpdateState on the poller's dispatcher.
 */
package app.link.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

internal class RetryLoop(
    private val retryState: MessagePoller,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        while (scope.isActive) {
            val failures = retryState.failureCount
            var delaySeconds = retryState.pollIntervalSeconds
            // For example, an interval of 10 with 3 failures waits 10 × 8 = 80 seconds; 5 or more
            // failures use a factor of 32, so 320 is capped to 300.
            if (failures != 0) {
                // Exponential back-off, capped at 300 seconds
                delaySeconds = minOf(delaySeconds * (1 shl minOf(failures, 5)), 300)
            }
            val delaySeconds2 = delaySeconds * 1000L
            // The first fetch happens only after a full wait.
            delay(delaySeconds2)
            withContext(retryState.dispatcher) {
                retryState.fetchAndUpdateState()
            }
        }
    }
}
