/*
 * Reports an in-app screen session's WebView events back to that session. onPageStarted records
 * the URL being loaded, and onReceivedError compares against it to decide whether a main-frame
 * error fails the session. A lost render process closes the WebView and finishes the session as
 * failed. Main-frame navigations to URLs outside UrlAllowlist go to the browser.
 */
package app.link.internal

import android.graphics.Bitmap
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import co.gartelor.link.api.InAppScreenResult
import co.gartelor.link.api.debug
import co.gartelor.link.api.error

internal class LinkWebViewClient(private val session: InAppScreenSession) : WebViewClient() {

    /**
     * Starts as the session's URL so errors that arrive before onPageStarted can still be matched.
     */
    private var currentUrl: String? = session.url

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        currentUrl = url
    }

    override fun onPageFinished(view: WebView, url: String) {
        session.pageLoaded = true
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        // Subresource and iframe errors are ignored; only main-frame failures can end the session.
        if (!request.isForMainFrame) return
        val errorUrl = request.url.toString()
        val description = error.description?.toString()
        // Example: with current set to URL A, an error for A described as net::ERR_ABORTED gives
        // fatal=false, an error for another URL B is also not fatal, and when current is null
        // every error is fatal.
        val current = currentUrl
        // Errors for a URL other than the one being loaded, and aborted loads, are not fatal.
        val fatal = current == null ||
            (errorUrl == current && (description == null || !description.contains("ERR_ABORTED", ignoreCase = true)))
        debug(
            session.logger,
            "GartelorLink.WebView",
            "${session.type} main-frame error (code=${error.errorCode}, fatal=$fatal, description=$description, url=$errorUrl, current=$currentUrl)",
        )
        if (fatal) {
            session.runOnMain { session.fail(description) }
        }
    }

    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
        val didCrash = detail.didCrash()
        error(session.logger, "GartelorLink.WebView", "${session.type} render process gone (crashed=$didCrash)")
        session.closeWebView()
        session.finish(
            InAppScreenResult.Failed(
                if (didCrash) "WebView render process crashed" else "WebView render process was killed to reclaim memory",
            ),
        )
        // Returning true tells the WebView the app handled the lost renderer, so the app process
        // itself is not killed.
        return true
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // Non-main-frame navigations load normally without the allowlist check.
        if (!request.isForMainFrame) {
            return false
        }

        val url = request.url.toString()

        // Returning false lets the WebView load allowed URLs itself.
        if (UrlAllowlist.isAllowedUrl(url)) {
            return false
        }

        // Disallowed URLs are opened in the user's browser.
        session.openBrowser(url)
        return true
    }
}
