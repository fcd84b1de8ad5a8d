package app.link.internal

import java.net.URLEncoder

internal class ConfigUrlBuilder(
    private val resolver: LinkStrategyResolver,
) : suspend () -> RemoteConfigResponse {

    override suspend operator fun invoke(): RemoteConfigResponse {
        // Integration key and platform are URL-encoded so reserved characters cannot break the
        // query string.
        val encodedIntegrationKey = URLEncoder.encode(this.resolver.host, "UTF-8")
        val encodedPlatform = URLEncoder.encode("android", "UTF-8")
        val client = this.resolver.config
        val baseUrl = this.resolver.getStrategyLabel()
        val path =
            "/link-account/config?integrationKey=$encodedIntegrationKey&bundle=${this.resolver.sdkVersion}&" +
                "platform=$encodedPlatform"
        // The path is appended to the base URL returned by getStrategyLabel.
        return client.callWithDefaults(baseUrl, path, HttpMethod.GET, parse = RemoteConfigDecoder) as RemoteConfigResponse
    }
}
