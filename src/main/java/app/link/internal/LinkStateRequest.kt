package app.link.internal


internal class LinkStateRequest(private val account: LinkAccountModule) {

    /**
     * Fetches the link-account state with a GET and no parameters or body, decoded into the status it names.
     */
    suspend operator fun invoke(): SerializableRoot =
        account.client.fetch("/link-account/state", HttpMethod.GET, emptyMap(), null, linkDataDecoder)
}
