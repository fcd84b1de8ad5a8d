/*
 * Callback that dismisses the owning screen with its stored result.
 */
package app.link.internal

import co.gartelor.link.api.InAppScreenResult

internal class ResultDispatcher(private val owner: ActiveScreen, private val result: InAppScreenResult) :
  () -> Unit {
  override fun invoke() {
    owner.dismiss(result)
  }
}
