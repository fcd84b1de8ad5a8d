package app.link.internal

internal object OfferUrlReference {
    /**
     * Returns the screen state's offer URL unchanged.
     */
    operator fun invoke(info: SdkScreenState): String {
        return info.offerUrl
    }
}
