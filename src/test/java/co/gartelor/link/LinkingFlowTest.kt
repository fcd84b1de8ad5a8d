/*
 * Drives the linking SDK end to end through the bridge that Unity's scripts call, on a resumed
 * activity whose settings file points the SDK at the in-JVM backend. Each test first sets the
 * backend's linking strategy, status, linking URL or config status. It then initializes, calls a
 * bridge entry point, and acts on the screen that appears through its WebView shadow, its
 * JavaScript interface, its dialog or the activity's lifecycle controller. Results are read from
 * the messages Unity's object received and from the requests the backend logged. awaitTrue
 * advances both clocks between checks, because screens and callbacks arrive asynchronously.
 */
package co.gartelor.link

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.webkit.WebView
import app.link.internal.ActiveScreen
import app.link.internal.JsBridge
import co.gartelor.link.api.GartelorLink
import co.gartelor.link.bridge.GartelorLinkBridge
import linkbackend.LinkBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The linking jobs through the bridge: web screens, system browser, engage, app lifecycle. */
@RunWith(RobolectricTestRunner::class)
class LinkingFlowTest {
    /**
     * The screen is built asynchronously after a bridge call, so this waits until the presenter
     * holds an ActiveScreen with a WebView. The second read returns that same screen, and the !!
     * holds because awaitTrue fails the test otherwise.
     */
    private fun activeScreen(): ActiveScreen {
        awaitTrue { (GartelorLink.impl?.screenPresenter?.activeScreen as? ActiveScreen)?.webView != null }
        return GartelorLink.impl!!.screenPresenter.activeScreen as ActiveScreen
    }

    /**
     * Gets the object the screen registered on the WebView under JS_BRIDGE_NAME, so a test can
     * make the calls a page's script would make, such as syncLink, closeWindow or cancelWindow.
     */
    private fun jsBridge(webView: WebView) = shadowOf(webView).getJavascriptInterface(ActiveScreen.JS_BRIDGE_NAME) as JsBridge

    /**
     * The backend must report a linked account before init for the first status to be "linked";
     * each caller passes its own integration key.
     */
    private fun linked(key: String): android.app.Activity {
        val activity = unityActivity()
        backend.status = "linked"
        backend.linkedAt = "2026-12-01T10:00:00Z"
        initToStatus(activity, "linked", key)
        return activity
    }

    @Test
    fun webviewLinkingCompletesThroughThePage() {
        val activity = unityActivity()
        // With the "webview" strategy, startLinking loads the linking page in an in-app WebView
        // instead of starting a browser.
        backend.linkingStrategy = "webview"
        initToStatus(activity, "eligible")
        GartelorLinkBridge.startLinking(activity, "popup")
        val webView = activeScreen().webView!!
        val url = shadowOf(webView).lastLoadedUrl
        // The loaded URL is the backend's linking URL with a generated click_id first, then the
        // placement given to startLinking as sub2 and the account id from init as account_id.
        assertTrue(url, url.startsWith(LinkBackend.LINKING_URL + "?click_id="))
        assertTrue(url, url.endsWith("&sub2=popup&account_id=acc-1"))
        assertEquals("key-1", shadowOf(webView).lastAdditionalHttpHeaders["X-Integration-Key"])
        assertEquals(listOf("{\"screen\":\"linking\"}"), sent("OnScreenPresented"))

        // The page links the account, syncs while still open, then closes itself.
        backend.openLinkingPage(url)
        jsBridge(webView).syncLink()
        awaitTrue { sent("OnStatusChanged").last().contains("\"status\":\"linked\"") }
        // Syncing while the page is open updates the status only; completion must wait until the
        // window closes.
        assertTrue(sent("OnLinkCompleted").isEmpty())
        jsBridge(webView).closeWindow()
        // Closing the window dismisses the screen with result completed and reports completion
        // exactly once, as the two checks below confirm.
        awaitTrue { sent("OnLinkCompleted").isNotEmpty() && sent("OnScreenDismissed").isNotEmpty() }
        assertEquals(listOf("{\"screen\":\"linking\",\"result\":\"completed\",\"error\":null}"), sent("OnScreenDismissed"))
        assertEquals(1, sent("OnLinkCompleted").size)
    }

    @Test
    fun browserLinkingCompletesWhenTheAppReturns() {
        val controller = unityActivityController()
        val activity = controller.get()
        initToStatus(activity, "eligible", "key-browser")
        GartelorLinkBridge.startLinking(activity, "banner")
        // The default "system_browser" strategy, set by unityActivityController, hands the page to
        // an ACTION_VIEW intent, which is started asynchronously.
        awaitTrue { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertTrue(intent.dataString!!.contains("sub2=banner"))

        // The account is linked while the app is in the background, so it is the return to the
        // foreground that must find the link and report completion.
        controller.pause().stop()
        backend.openLinkingPage(intent.dataString!!)
        controller.restart().resume()
        awaitTrue { sent("OnLinkCompleted").isNotEmpty() }
        assertTrue(sent("OnStatusChanged").last().contains("\"status\":\"linked\""))
    }

    @Test
    fun appLifecycleReportsSessionChanges() {
        val controller = unityActivityController()
        initToStatus(controller.get(), "eligible", "key-lifecycle")
        controller.pause().stop()
        // Stopping the activity sends an event with state stopped, and init has already sent a
        // session_start event.
        awaitTrue { backend.events().any { it.toString().contains("\"state\":\"stopped\"") } }
        assertTrue(backend.eventTypes().contains("session_start"))
        controller.restart().resume()
        // The count reaches two only after the resume, since the first foreground event came from
        // the activity's initial resume.
        awaitTrue { backend.events().count { it.toString().contains("\"state\":\"foreground\"") } >= 2 }
    }

    @Test
    fun engageStartsLinkingWhenEligibleAndTheCancelIsReported() {
        val activity = unityActivity()
        backend.linkingStrategy = "webview"
        initToStatus(activity, "eligible", "key-engage")
        // With status eligible, engage opens the linking screen rather than the reward hub.
        GartelorLinkBridge.engage(activity)
        jsBridge(activeScreen().webView!!).cancelWindow()
        awaitTrue { sent("OnScreenDismissed").isNotEmpty() }
        assertEquals(listOf("{\"screen\":\"linking\",\"result\":\"cancelled\",\"error\":null}"), sent("OnScreenDismissed"))
        // The cancel also leads to a request to the backend's link-account/state path.
        awaitTrue { backend.received.any { it.path.endsWith("/link-account/state") } }
    }

    @Test
    fun engageOpensTheRewardHubWhenLinkedAndBackCancelsIt() {
        val activity = linked("key-hub")
        // With a linked account, engage opens the reward hub instead of the linking page.
        GartelorLinkBridge.engage(activity)
        val webView = activeScreen().webView!!
        assertTrue(shadowOf(webView).lastLoadedUrl.startsWith("https://offerhub.example/hub?click_id="))
        assertEquals(listOf("{\"screen\":\"reward_hub\"}"), sent("OnScreenPresented"))
        // The hub is shown in a dialog, and pressing back on it dismisses the screen as cancelled.
        ShadowDialog.getLatestDialog().onBackPressed()
        awaitTrue { sent("OnScreenDismissed").isNotEmpty() }
        assertEquals(listOf("{\"screen\":\"reward_hub\",\"result\":\"cancelled\",\"error\":null}"), sent("OnScreenDismissed"))
    }

    @Test
    fun showRewardHubOpensTheHub() {
        val activity = linked("key-show-hub")
        GartelorLinkBridge.showRewardHub(activity)
        val webView = activeScreen().webView!!
        assertTrue(shadowOf(webView).lastLoadedUrl.startsWith("https://offerhub.example/hub?"))
        // Closing the hub from its page dismisses it as completed, unlike the back press above.
        jsBridge(webView).closeWindow()
        awaitTrue { sent("OnScreenDismissed").isNotEmpty() }
        assertEquals("{\"screen\":\"reward_hub\",\"result\":\"completed\",\"error\":null}", sent("OnScreenDismissed").single())
    }

    @Test
    fun showOfferOpensTheOffer() {
        val activity = linked("key-offer")
        GartelorLinkBridge.showOffer(activity)
        val webView = activeScreen().webView!!
        assertTrue(shadowOf(webView).lastLoadedUrl.startsWith("https://offerwall.example/offer?"))
        assertEquals(listOf("{\"screen\":\"offer\"}"), sent("OnScreenPresented"))
        // A load error on the main frame of the offer page dismisses the screen as failed, with
        // code offerFailed and the error's description as the message.
        shadowOf(webView).webViewClient.onReceivedError(webView, mainFrame(shadowOf(webView).lastLoadedUrl),
            object : android.webkit.WebResourceError() {
                override fun getErrorCode() = -2
                override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
            })
        awaitTrue { sent("OnScreenDismissed").isNotEmpty() }
        assertEquals("{\"screen\":\"offer\",\"result\":\"failed\",\"error\":{\"code\":\"offerFailed\",\"message\":\"net::ERR_NAME_NOT_RESOLVED\"}}",
            sent("OnScreenDismissed").single())
    }

    @Test
    fun aLinkingPageOutsideTheAllowlistIsNotShown() {
        val activity = unityActivity()
        backend.linkingStrategy = "webview"
        // A linking page on a host outside the allowed ones ends in OnLinkFailed and a failed
        // dismissal, without any dialog being shown.
        backend.linkingUrl = "https://elsewhere.example/link"
        initToStatus(activity, "eligible", "key-allowlist")
        GartelorLinkBridge.startLinking(activity, "popup")
        awaitTrue { sent("OnLinkFailed").isNotEmpty() }
        assertTrue(sent("OnScreenDismissed").single().contains("\"result\":\"failed\""))
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
    }

    @Test
    fun popupsNeedAGestureAndHandTheirUrlToTheScreen() {
        val activity = unityActivity()
        backend.linkingStrategy = "webview"
        initToStatus(activity, "eligible", "key-popup")
        GartelorLinkBridge.startLinking(activity, "popup")
        val screen = activeScreen()
        val webView = screen.webView!!
        val chrome = shadowOf(webView).webChromeClient
        // Each onCreateWindow call needs a fresh Message whose obj is a WebViewTransport, which
        // the chrome client fills with the popup's WebView.
        fun transport() = Message.obtain(Handler(Looper.getMainLooper())).also { it.obj = webView.WebViewTransport() }
        // Without a user gesture the chrome client refuses the popup and returns false.
        assertFalse(chrome.onCreateWindow(webView, false, false, transport()))
        val message = transport()
        assertTrue(chrome.onCreateWindow(webView, false, true, message))
        val popup = (message.obj as WebView.WebViewTransport).webView
        // The popup's first navigation is loaded in the screen's own WebView instead, and the
        // popup is not kept in popupWebViews.
        shadowOf(popup).webViewClient.shouldOverrideUrlLoading(popup, mainFrame("https://offerwall.example/terms"))
        assertEquals("https://offerwall.example/terms", shadowOf(webView).lastLoadedUrl)
        assertTrue(screen.popupWebViews.isEmpty())
    }

    @Test
    fun aScreenIsRebuiltWhenItsActivityIsRecreated() {
        val controller = unityActivityController()
        backend.linkingStrategy = "webview"
        initToStatus(controller.get(), "eligible", "key-recreate")
        GartelorLinkBridge.startLinking(controller.get(), "popup")
        val first = activeScreen()
        // Recreating the activity must rebuild the screen on the new activity without reporting a
        // dismissal to Unity.
        controller.recreate()
        awaitTrue { (GartelorLink.impl!!.screenPresenter.activeScreen as? ActiveScreen)?.let { it !== first && it.webView != null } == true }
        val rebuilt = activeScreen()
        assertNotSame(first.activity, rebuilt.activity)
        assertTrue(sent("OnScreenDismissed").isEmpty())
    }

    @Test
    fun killswitchDisablesTheSdkAndBlocksLinking() {
        val activity = unityActivity()
        backend.configStatus = 403
        // initSdk is called directly because with a 403 config the awaited signal is OnError, not
        // the status that initToStatus waits for.
        initSdk(activity, """{"integrationKey":"key-off","gaid":"gaid-1"}""")
        awaitTrue { sent("OnError").isNotEmpty() }
        awaitInitDone()
        assertEquals("{\"code\":\"disabled\",\"message\":\"SDK has been disabled.\"}", sent("OnError").single())
        assertTrue(sent("OnStatusChanged").single().contains("\"status\":\"disabled\""))
        GartelorLinkBridge.startLinking(activity, "popup")
        // Once disabled, startLinking repeats the same disabled error instead of starting
        // anything.
        awaitTrue { sent("OnError").size == 2 }
        assertEquals(sent("OnError")[0], sent("OnError")[1])
    }
}

/**
 * A top-level GET navigation with a user gesture and no redirect, as WebView client callbacks
 * receive for the main frame.
 */
private fun mainFrame(url: String) = object : android.webkit.WebResourceRequest {
    override fun getUrl() = android.net.Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}
