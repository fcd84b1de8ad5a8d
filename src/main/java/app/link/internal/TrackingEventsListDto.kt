/*
 * Serializable, versioned list of tracking events that defaults to version 1 and no events.
 */
package app.link.internal

import kotlinx.serialization.Serializable

@Serializable
internal data class TrackingEventsListDto(
    val version: Int = 1,
    val events: List<TrackingEvent> = emptyList(),
)
