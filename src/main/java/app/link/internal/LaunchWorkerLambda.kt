package app.link.internal

import kotlinx.coroutines.launch

internal class LaunchWorkerLambda(private val service: LinkController) : () -> Unit {
    override fun invoke() {
        // Returns at once. The scheduled work runs later in the controller's scope.
        service.scope.launch {
            ReconnectLambda(service)()
        }
    }
}
