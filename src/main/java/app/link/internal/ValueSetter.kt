package app.link.internal

// Clears the messages token and stores [accountId] (or "") as the last account id.
internal class ValueSetter(
    private val accountId: String?,
) : (SdkPreferences) -> SdkPreferences {
    /**
     * Every field other than these two is carried over from the given preferences.
     */
    override fun invoke(preferences: SdkPreferences): SdkPreferences =
        preferences.copy(
            messagesToken = "",
            lastAccountId = accountId.orEmpty(),
        )
}
