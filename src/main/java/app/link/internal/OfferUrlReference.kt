package app.link.internal

internal object OfferUrlReference : (SdkScreenState) -> String? {
    /**
     * Returns the screen state's offer URL unchanged.
     */
    override operator fun invoke(info: SdkScreenState): String? {
        return info.offerUrl
    }
}
