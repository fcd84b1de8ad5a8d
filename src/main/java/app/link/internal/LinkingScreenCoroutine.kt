/*
 * Suspending callback that reports its stored screen type as closed to the controller and ignores
 * the scope it receives.
 */
package app.link.internal

import co.gartelor.link.api.InAppScreenType
import kotlinx.coroutines.CoroutineScope

internal class LinkingScreenCoroutine(private val controller: LinkController, private val type: InAppScreenType) :
  suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    controller.onScreenClosed(type)
  }
}
