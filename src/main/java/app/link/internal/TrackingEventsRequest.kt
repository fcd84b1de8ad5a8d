package app.link.internal

import kotlinx.serialization.Serializable

/** Body of POST /link-account/user-events: one chunk of queued events. */
@Serializable
internal data class TrackingEventsRequest(val events: List<TrackingEvent>)
