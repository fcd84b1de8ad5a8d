package app.link.internal

import kotlinx.coroutines.launch

internal class LaunchRefreshAction(
    private val controller: LinkController,
) : Function0<Unit> {
    override fun invoke() {
        // Returns at once. The reconnect runs later on controller.scope.
        controller.scope.launch { ReconnectLambda(controller)() }
    }
}
