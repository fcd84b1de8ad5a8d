package app.link.internal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Launches the tracker's flush of one event's name and properties in the given scope. It returns
 * the Job without waiting for it.
 */
internal fun LinkController.flushInBackground(scope: CoroutineScope, event: TrackedEvent): Job =
    scope.launch {
        tracker.flush(event.name, event.properties())
    }
