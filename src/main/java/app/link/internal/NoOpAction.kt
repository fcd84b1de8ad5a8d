package app.link.internal

/** Action that does nothing. */
internal object NoOpAction : () -> Unit {
    /**
     * Used where an action is required but nothing should happen.
     */
    override fun invoke() = Unit
}
