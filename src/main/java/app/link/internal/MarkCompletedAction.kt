/*
 * Tracks the event's name and payload, then raises the shared completed flag.
 */
package app.link.internal

import kotlin.jvm.internal.Ref

internal class MarkCompletedAction(
    private val controller: LinkController,
    private val event: LinkEvent,
    private val completed: Ref.BooleanRef,
) {
    suspend operator fun invoke() {
        this.controller.eventTracker.track(this.event.eventName, this.event.payload)
        // This line is not reached if track throws, so the flag stays false.
        this.completed.element = true
    }
}
