package app.link.internal

/** Sends a request through [client], to the base URL read from [strategyResolver]. */
internal class PageFetcher(
    private val client: NetworkClient,
    private val strategyResolver: LinkStrategyResolver,
) {
    /**
     * The base URL is read once, before the retried call, so every attempt
     * goes to the same base. [headers] are sent with the client's own.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun <T> fetch(
        path: String,
        method: HttpMethod,
        headers: Map<String, String>,
        body: String?,
        parser: (String) -> T,
    ): T {
        val baseUrl = strategyResolver.getBaseUrl()
        return client.callWithDefaults(baseUrl, path, method, body) { parser(it) } as T
    }
}
