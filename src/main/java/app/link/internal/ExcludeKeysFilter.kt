/*
 * Returns a tracking-event batch without the events whose id is in the excluded set, keeping
 * order.
 */
package app.link.internal

internal class ExcludeKeysFilter(
    private val excludedIds: Set<String>,
) : (TrackingEventsListDto) -> TrackingEventsListDto {

    override operator fun invoke(batch: TrackingEventsListDto): TrackingEventsListDto {
        val kept = mutableListOf<TrackingEvent>()
        for (event in batch.events) {
            if (event.id !in this.excludedIds) {
                kept.add(event)
            }
        }
        // The batch version is carried over unchanged, even when every event is dropped.
        return TrackingEventsListDto(batch.version, kept)
    }
}
