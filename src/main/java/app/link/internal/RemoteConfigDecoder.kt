/*
 * Decodes JSON text into RemoteConfigResponse using the shared NetworkClient.json settings.
 */
package app.link.internal

internal object RemoteConfigDecoder : (String) -> RemoteConfigResponse {
    override fun invoke(text: String) = NetworkClient.json.decodeFromString<RemoteConfigResponse>(text)
}
