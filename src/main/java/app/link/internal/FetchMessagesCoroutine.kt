/*
 * Builds the inbox messages path, URL-encoding an optional after cursor as a query parameter, then
 * fetches it with a GET parsed by InboxParser.
 */
package app.link.internal

import java.net.URLEncoder

private fun messagesPath(after: String?): String {
    val suffix = after?.let { "?after=${URLEncoder.encode(it, "UTF-8")}" }.orEmpty()
    return "/link-account/messages$suffix"
}

internal suspend fun MessagePoller.fetchMessages(after: String?) = pageFetcher.fetch(
        path = messagesPath(after),
        method = HttpMethod.GET,
        headers = emptyMap(),
        body = null,
        parser = InboxParser::invoke,
    )
