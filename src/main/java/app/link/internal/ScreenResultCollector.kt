/*
 * Logs the screen result, then runs ClearPendingStateAction under withStatusLock.
 */
package app.link.internal

import co.gartelor.link.api.InAppScreenResult

internal suspend fun LinkController.collectScreenResult(result: InAppScreenResult) {
    logScreenResult(result)
    withStatusLock(ClearPendingStateAction(this))
}
