package co.gartelor.link.api

/**
 * Result returned when an in-app screen is closed.
 *
 * Use this to determine what action to take after the user closes the screen.
 */
sealed class InAppScreenResult {
    /**
     * The screen completed successfully.
     */
    object Completed : InAppScreenResult() {
        /**
         * Plain objects get no generated toString, so without this logs would show the class name
         * with a hash code.
         */
        override fun toString(): String = "Completed"
    }

    /**
     * The player cancelled or dismissed the screen without completing.
     */
    object Cancelled : InAppScreenResult() {
        /**
         * Same readable override as Completed.
         */
        override fun toString(): String = "Cancelled"
    }

    /**
     * The screen failed to load or encountered an error.
     *
     * @property reason Human-readable error description
     */
    data class Failed(val reason: String) : InAppScreenResult()
}
