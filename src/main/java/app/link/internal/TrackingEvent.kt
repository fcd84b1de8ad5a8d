package app.link.internal

import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** Represents a single tracked event with metadata. */
@Serializable
internal data class TrackingEvent(
    /** Unique identifier for this event instance, sent as "event_id". */
    @SerialName("event_id")
    val id: String = UUID.randomUUID().toString(),
    /** Type or name of the event. */
    val eventType: String,
    /** Timestamp of when the event occurred. */
    val timestamp: Long,
    /** JSON object containing event-related data. */
    val payload: JsonObject,
)
