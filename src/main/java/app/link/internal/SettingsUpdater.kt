/*
 * Settings transform, usable with updateSettings, that sets notification polling to its fixed
 * flag.
 */
package app.link.internal

internal class SettingsUpdater(private val enabled: Boolean) : (SdkPreferences) -> SdkPreferences {
    override fun invoke(settings: SdkPreferences): SdkPreferences =
        settings.copy(notificationPollingEnabled = enabled)
}
