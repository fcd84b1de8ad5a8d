/*
 * Suspends until the tracker's resume job finishes; returns null when there is none.
 */
package app.link.internal

internal class SessionJoinAction(
    private val tracker: AppForegroundTracker,
) {
    suspend operator fun invoke(): Unit? {
        return this.tracker.resumeJob?.join()
    }
}
