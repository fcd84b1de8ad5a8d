/*
 * Reads the offer URL from screen state, giving null when none is set.
 */
package app.link.internal

internal object OfferUrlReference : (SdkScreenState) -> String? {
    override operator fun invoke(state: SdkScreenState): String? {
        return state.offerUrl
    }
}
