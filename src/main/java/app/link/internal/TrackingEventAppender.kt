package app.link.internal

import co.gartelor.link.api.warning
import java.util.ArrayList
import kotlinx.serialization.json.JsonObject

/**
 * Copies the event list and returns a new state, so the input state is never mutated.
 */
private class TrackingEventAppender(
    private val tracker: EventTracker,
    private val eventName: String,
    private val payload: JsonObject,
) : (EventStorageState) -> EventStorageState {
    override fun invoke(state: EventStorageState): EventStorageState {
        val events = ArrayList(state.events)
        // At 500 or more entries, one oldest event is removed per append, so a full buffer stays
        // at 500.
        if (events.size >= 500) {
            warning(
                tracker.logger,
                "GartelorLink.Tracking",
                "Event buffer full (500), dropping oldest event"
            )
            events.removeAt(0)
        }
        events += StoredEvent(
            evtName = eventName,
            ts = System.currentTimeMillis(),
            data = payload,
        )
        return EventStorageState(
            version = state.version,
            events = events,
        )
    }
}
