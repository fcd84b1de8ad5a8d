package app.link.internal

import co.gartelor.link.api.GartelorLogger
import co.gartelor.link.api.info

internal class LinkStrategyResolver(
    private val config: GartelorLinkConfiguration,
    private val api: InternalStore,
    private val logger: GartelorLogger,
    private val host: String,
    private val sdkVersion: String,
) {
    /**
     * Stored settings are replaced only after a successful fetch. The same Result is returned
     * either way.
     */
    suspend fun resolveStrategy(): Result<RemoteConfigResponse> {
        val result = LinkUtils.runOnIo { ConfigUrlBuilder(this@LinkStrategyResolver)() }
        // On failure the stored strategy stays unchanged.
        if (result.isFailure) return result
        val strategy = result.getOrThrow()
        api.updateSettings { StrategyHolder(strategy) }
        info(logger, "GartelorLink.Network", "Linking strategy set to: ${strategy.linkingStrategy}")
        return result
    }

    suspend fun getStrategyLabel(): String {
        val settings = api.loadSettings()
        // Base URL and API version are joined with a single slash.
        return "${settings.endpointsBaseUrl}/${settings.apiVersion}"
    }

    suspend fun getStrategyHash(): String {
        return api.loadSettings().linkingStrategy
    }
}
