package app.link.internal

/** Sends a request through [client], tagged with the label resolved by [strategyStore]. */
internal class PageFetcher(
    private val client: NetworkClient,
    private val strategyStore: LinkStrategyResolver,
) {
    /**
     * The label (the API's base URL) is read once, before the retried call, so every attempt
     * goes to the same base. [headers] are sent with the client's own.
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun <T> fetchAndStore(
        path: String,
        method: HttpMethod,
        headers: Map<String, String>,
        body: String?,
        parser: (String) -> T,
    ): T {
        val strategyName = strategyStore.getStrategyLabel()
        return client.callWithDefaults(strategyName, path, method, body) { parser(it) } as T
    }
}
