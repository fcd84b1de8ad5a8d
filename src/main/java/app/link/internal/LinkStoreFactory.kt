/*
 * Builds a new NetworkClient on each call, reading the holder's current headers at that moment.
 */
package app.link.internal

import co.gartelor.link.api.GartelorLink

internal class LinkStoreFactory(
    private val holder: SdkComponents,
) : () -> NetworkClient {
    override fun invoke(): NetworkClient {
        return NetworkClient(headers = holder.headersProvider.value.headers.value, logger = GartelorLink.logger)
    }
}
