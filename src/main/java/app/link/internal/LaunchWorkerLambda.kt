/*
 * Launches a reconnect on the controller's scope and returns without waiting for it to finish.
 */
package app.link.internal

import kotlinx.coroutines.launch

internal class LaunchWorkerLambda(private val controller: LinkController) : () -> Unit {
    override fun invoke() {
        controller.scope.launch {
            ReconnectLambda(controller)()
        }
    }
}
