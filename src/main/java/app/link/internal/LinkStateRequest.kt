package app.link.internal

import org.json.JSONObject

internal class LinkStateRequest(private val account: LinkAccountModule) {

    /**
     * Fetches the link-account state with a GET and no parameters or body; the result is nullable.
     */
    suspend operator fun invoke(): JSONObject? =
        account.client.fetchAndStore("/link-account/state", HttpMethod.GET, emptyMap(), EmptyBody, RequestOptions.instance)
}
