package app.link.internal

import kotlinx.coroutines.launch

internal class LaunchRefreshAction(
    private val manager: LinkController,
) : Function0<Unit> {
    override fun invoke() {
        // Returns at once. The reconnect runs later on manager.scope.
        manager.scope.launch { ReconnectLambda(manager)() }
    }
}
