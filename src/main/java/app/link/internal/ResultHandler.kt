/*
 * Handles the outcome of the linking screen. A non-null result starts a failure report, and the
 * dismissal is then reported. A null result is additionally passed on as Cancelled.
 */
package app.link.internal

import co.gartelor.link.api.InAppScreenResult
import co.gartelor.link.api.InAppScreenType
import kotlinx.coroutines.launch

internal class ResultHandler(private val controller: LinkController) : suspend (InAppScreenResult?) -> Unit {
  override suspend fun invoke(result: InAppScreenResult?) {
    if (result != null) {
      // launch returns at once, so the report runs alongside the calls below instead of before
      // them.
      controller.scope.launch { LinkFailureReporter(controller, result).report() }
    }

    controller.onScreenDismissed(
      InAppScreenType.LINKING,
      result
    )
    if (result == null) {
      controller.handleLinkingResult(InAppScreenResult.Cancelled)
    }
  }
}
