package app.link.internal

import co.gartelor.link.api.GartelorLink

class LinkStoreFactory(
    private val holder: SdkComponents,
) : () -> NetworkClient {
    /**
     * Builds a new client on each call, with the headers current at that moment.
     */
    override fun invoke(): NetworkClient {
        return NetworkClient(headers = holder.headersProvider.headers, logger = GartelorLink.logger)
    }
}
