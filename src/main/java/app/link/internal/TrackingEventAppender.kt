/*
 * Produces the next tracking state. It copies the current events, appends one event stamped with
 * the current time and keeps the version. The passed-in state's list is never modified.
 */
package app.link.internal

import co.gartelor.link.api.warning
import java.util.ArrayList
import kotlinx.serialization.json.JsonObject

internal class TrackingEventAppender(
    private val tracker: EventTracker,
    private val eventName: String,
    private val payload: JsonObject,
) : (TrackingEventsListDto) -> TrackingEventsListDto {
    override fun invoke(state: TrackingEventsListDto): TrackingEventsListDto {
        val events = ArrayList(state.events)
        // Caps the buffer at 500. A list already holding 500 drops its first, oldest entry before
        // the append, so its size stays at 500.
        if (events.size >= 500) {
            warning(
                tracker.logger,
                "GartelorLink.Tracking",
                "Event buffer full (500), dropping oldest event"
            )
            events.removeAt(0)
        }
        events += TrackingEvent(
            eventType = eventName,
            timestamp = System.currentTimeMillis(),
            payload = payload,
        )
        return TrackingEventsListDto(
            version = state.version,
            events = events,
        )
    }
}
