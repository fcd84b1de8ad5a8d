package app.link.internal

import kotlin.jvm.internal.Ref

internal class MarkCompletedAction(
    private val manager: LinkController,
    private val request: LinkEvent,
    private val completed: Ref.BooleanRef,
) {
    suspend operator fun invoke() {
        this.manager.eventTracker.track(this.request.eventName, this.request.payload)
        // Set only after track returns; if tracking throws, the flag stays false.
        this.completed.element = true
    }
}
