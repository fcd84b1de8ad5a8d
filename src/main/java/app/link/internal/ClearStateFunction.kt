package app.link.internal

/** Clears the messages token in the stored preferences. */
internal object ClearStateFunction : (SdkPreferences) -> SdkPreferences {
    /**
     * Returns a copy in which only the messages token changes.
     */
    override fun invoke(
        prefs: SdkPreferences
    ) = prefs.copy(messagesToken = "")
}
