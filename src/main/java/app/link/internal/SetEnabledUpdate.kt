/*
 * Returns a copy of the preferences with isLimitAdTracking set to the value given at construction.
 */
package app.link.internal

internal class SetEnabledUpdate(
    private val enabled: Boolean,
) : (SdkPreferences) -> SdkPreferences {

    override operator fun invoke(sdkPreferences: SdkPreferences): SdkPreferences {
        return sdkPreferences.copy(isLimitAdTracking = this.enabled)
    }
}
