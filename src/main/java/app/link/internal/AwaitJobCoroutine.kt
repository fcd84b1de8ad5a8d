/*
 * Suspends until the tracker's background job completes, or returns at once when none is set.
 */
package app.link.internal

internal suspend fun AppForegroundTracker.awaitJobCoroutine() {
    backgroundJob?.join()
}
