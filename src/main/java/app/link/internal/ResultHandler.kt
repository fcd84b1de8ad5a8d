package app.link.internal

import co.gartelor.link.api.InAppScreenResult
import co.gartelor.link.api.InAppScreenType
import kotlinx.coroutines.launch

internal class ResultHandler(private val flow: LinkController) : suspend (InAppScreenResult?) -> Unit {
  override suspend fun invoke(result: InAppScreenResult?) {
    // A non-null result is reported in its own coroutine, so dismissal handling does not wait for
    // it.
    if (result != null) {
      flow.scope.launch { LinkFailureReporter(flow, result).report() }
    }

    flow.onScreenDismissed(
      InAppScreenType.LINKING,
      result
    )
    // A null result counts as Cancelled and is reported after the dismissal.
    if (result == null) {
      flow.handleLinkingResult(InAppScreenResult.Cancelled)
    }
  }
}
