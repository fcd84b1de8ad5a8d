/*
 * Fetches remote configuration with a GET to the link-account config endpoint on the resolver's
 * base URL, decoding with RemoteConfigDecoder; the result is cast, so any other result type
 * throws.
 */
package app.link.internal

import java.net.URLEncoder

internal class ConfigUrlBuilder(
    private val resolver: LinkStrategyResolver,
) : suspend () -> RemoteConfigResponse {

    override suspend operator fun invoke(): RemoteConfigResponse {
        // Integration key and platform are URL-encoded as UTF-8, but the package name goes into
        // the query unencoded.
        val encodedIntegrationKey = URLEncoder.encode(this.resolver.integrationKey, "UTF-8")
        val encodedPlatform = URLEncoder.encode("android", "UTF-8")
        val client = this.resolver.client
        val baseUrl = this.resolver.getBaseUrl()
        val path =
            "/link-account/config?integrationKey=$encodedIntegrationKey&bundle=${this.resolver.packageName}&" +
                "platform=$encodedPlatform"
        // The path is appended to the base URL returned by getBaseUrl.
        return client.callWithDefaults(baseUrl, path, HttpMethod.GET, parse = RemoteConfigDecoder) as RemoteConfigResponse
    }
}
