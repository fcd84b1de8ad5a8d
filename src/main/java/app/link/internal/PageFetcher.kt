package app.link.internal

/** Sends a request through [client], tagged with the label resolved by [strategyStore]. */
internal class PageFetcher(
    private val client: NetworkClient,
    private val strategyStore: LinkStrategyResolver,
) {
    suspend fun fetchAndStore(
        url: String,
        method: ConfigMethod,
        headers: Map<String, String>,
        onSuccess: (Response) -> Unit,
        onFailure: (LinkApiError) -> Unit,
    ): Any? {
        // The label is read once, outside the retried block, so every attempt carries the same
        // label.
        val strategyName = strategyStore.getStrategyLabel()
        return client.executeWithRetry(url) {
            // No body, bodyString or serializer: only url, method and headers are sent, and
            // results reach the callbacks.
            client.sendRequest(
                label = strategyName,
                url = url,
                method = method,
                body = null,
                headers = headers,
                onSuccess = onSuccess,
                bodyString = null,
                serializer = null,
                onError = onFailure,
            )
        }
    }
}
