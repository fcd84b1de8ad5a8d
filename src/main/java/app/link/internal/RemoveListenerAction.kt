/*
 * Removes one holder from the tracker's pending callbacks when invoked, as a deferred action.
 */
package app.link.internal

internal class RemoveListenerAction(
    private val registry: ActivityTracker,
    private val listener: ActivityHolder,
) : Function0<Unit> {
    override fun invoke() {
        registry.pendingCallbacks.remove(listener)
    }
}
