package app.link.internal

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import co.gartelor.link.api.GartelorLogger
import co.gartelor.link.api.InAppScreenResult
import co.gartelor.link.api.InAppScreenType
import co.gartelor.link.api.warning

/** What the presenter holds of a screen it created. */
internal interface ScreenHandle {
    fun show()

    /** Takes the screen off the display without reporting an outcome. */
    fun dismiss()

    /** Reports [result] as the screen's outcome without showing it. */
    fun deliver(result: InAppScreenResult)
}

internal typealias InAppScreenSession = ActiveScreen

/**
 * An in-app web screen: a full-screen dialog over the host [activity] whose WebView loads [url]
 * with [headers] and exposes [JsBridge] to the page as [JS_BRIDGE_NAME]. Its outcome goes once to
 * [onResult]: [ClosedResult] (completed, cancelled or failed), or [NeedsRecreate] when the
 * Activity is rebuilt for a configuration change (see WebViewLifecycleCallbacks).
 */
internal class ActiveScreen(
    @JvmField val logger: GartelorLogger,
    @JvmField val activity: Activity,
    val type: InAppScreenType,
    val url: String,
    private val headers: Map<String, String>,
    /** The page asked for a status sync (JsBridge.syncLink). */
    val onSync: () -> Unit,
    @JvmField val onResult: (LinkResult) -> Unit,
) : ScreenHandle {
    @JvmField val screenName: String = type.value
    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField val popupWebViews: MutableSet<WebView> = mutableSetOf()
    @JvmField var webView: WebView? = null

    /** True once the page has finished loading. */
    @JvmField var pageLoaded = false
    @JvmField var closing = false
    @JvmField var rebuilding = false

    private var dialog: Dialog? = null
    private var reported = false
    private val lifecycleCallbacks = WebViewLifecycleCallbacks(this)

    override fun show() {
        val view = WebView(activity)
        view.settings.javaScriptEnabled = true
        view.settings.setSupportMultipleWindows(true)
        view.webViewClient = LinkWebViewClient(this)
        view.webChromeClient = PopupChromeClient(this)
        view.addJavascriptInterface(JsBridge(this), JS_BRIDGE_NAME)
        webView = view
        activity.application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            setContentView(view)
            // Back cancels the screen.
            setOnCancelListener { finish(InAppScreenResult.Cancelled) }
            show()
        }
        view.loadUrl(url, headers)
    }

    override fun deliver(result: InAppScreenResult) = finish(result)

    /** Closes the screen and reports [result]; only the first outcome counts. */
    fun finish(result: InAppScreenResult) {
        if (reported) return
        reported = true
        closing = true
        prepareClose()
        dismiss()
        releaseWebView()
        onResult(ClosedResult(result))
    }

    fun complete(result: InAppScreenResult) = finish(result)

    fun dismiss(result: InAppScreenResult) = finish(result)

    fun fail(message: String?) = FailureAction(this, message).invoke()

    override fun dismiss() {
        dialog?.setOnCancelListener(null)
        dialog?.dismiss()
        dialog = null
    }

    /** Stops following the Activity's lifecycle and closes the popups. */
    fun prepareClose() {
        activity.application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        popupWebViews.toList().forEach { PopupChromeClient.closePopup(this, it) }
    }

    fun releaseWebView() {
        webView?.stopLoading()
        webView?.destroy()
        webView = null
    }

    /** For a WebView that can no longer be used: detached, then released. */
    fun closeWebView() {
        (webView?.parent as? ViewGroup)?.removeView(webView)
        releaseWebView()
    }

    /** Runs [action] on the main thread, where the screen lives. */
    fun dispatch(action: () -> Unit) {
        handler.post { action() }
    }

    fun runOnMain(action: () -> Unit) = dispatch(action)

    /** A URL from a popup: allowed pages load in the screen, others open in the browser. */
    fun handleUrl(url: String) {
        if (UrlAllowlist.isAllowedUrl(url)) webView?.loadUrl(url, headers) else openBrowser(url)
    }

    fun openBrowser(url: String) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE))
        } catch (_: ActivityNotFoundException) {
            warning(logger, "GartelorLink.WebView", "No app can open $url")
        }
    }

    companion object {
        /** The name under which the page sees JsBridge: window.GartelorLink.closeWindow() and so on. */
        const val JS_BRIDGE_NAME = "GartelorLink"
    }
}
