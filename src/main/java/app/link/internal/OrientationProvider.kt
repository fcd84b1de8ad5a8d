package app.link.internal

import android.content.res.Configuration
import kotlinx.coroutines.Job

internal class OrientationProvider(
    private val owner: AppForegroundTracker,
    private val job: Job,
) {
    // With no active activities, hands the owner's state over to [job] and reports the
    // current orientation.
    fun run(): String? {
        // While any activity is active, returns null and leaves owner state unchanged.
        if (owner.activeActivities.isNotEmpty()) return null
        owner.stopJob = null
        owner.resumeJob = job
        owner.started = false
        // The foreground job is cancelled before its reference is dropped, so it does not keep
        // running untracked.
        owner.foregroundJob?.cancel()
        owner.foregroundJob = null

        val config = owner.context.resources.configuration
        // Every orientation other than landscape, undefined included, reports "portrait".
        return if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            "landscape"
        } else {
            "portrait"
        }
    }
}
