/*
 * Fetches the remote linking config and saves its strategy in settings, while the other methods
 * read the base URL and strategy back from stored settings.
 */
package app.link.internal

import co.gartelor.link.api.GartelorLogger
import co.gartelor.link.api.info

internal class LinkStrategyResolver(
    internal val client: NetworkClient,
    private val settingsStore: SettingsStore,
    private val logger: GartelorLogger,
    internal val integrationKey: String,
    internal val packageName: String,
) {
    suspend fun resolveStrategy(): Result<RemoteConfigResponse> {
        val result = runOnIo { ConfigUrlBuilder(this@LinkStrategyResolver)() }
        // A failed fetch is returned as is, leaving the stored strategy unchanged.
        if (result.isFailure) return result
        val strategy = result.getOrThrow()
        settingsStore.updateSettings { it.copy(linkingStrategy = strategy.linkingStrategy) }
        info(logger, "GartelorLink.Network", "Linking strategy set to: ${strategy.linkingStrategy}")
        return result
    }

    /** How often the tracker sends its queued events. */
    val sendIntervalMs: Long = 30_000L

    suspend fun getBaseUrl(): String {
        val settings = settingsStore.loadSettings()
        // Joins two stored settings with a slash, so base "api" and version "v2" give "api/v2".
        return "${settings.endpointsBaseUrl}/${settings.apiVersion}"
    }

    suspend fun getLinkingStrategy(): String {
        return settingsStore.loadSettings().linkingStrategy
    }
}
