package app.link.internal

import co.gartelor.link.api.InAppScreenResult

/**
 * Screen closed with the given [InAppScreenResult].
 */
data class ClosedResult(val result: InAppScreenResult) : LinkResult {
    /**
     * Prints "Closed(...)" instead of the default data-class "ClosedResult(...)".
     */
    override fun toString(): String = "Closed(result=$result)"
}
