/*
 * Drives the WebView plug-in for a Unity game through its static entry points under Robolectric,
 * and reads what it sends to the game from UnityPlayer's message list. Each test starts with one
 * session, s1, created for the game object recv, and finds its WebView as the last child of the
 * Activity's content FrameLayout. Callbacks are fired by hand on the WebViewClient and
 * WebChromeClient the plug-in installed, and each message reads "recv <method> s1|<payload>". The
 * tests fix which callbacks report, and which stay silent after a failed load, a newer load or
 * destroy.
 */
package com.telsalio.catmergecafe.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CmcWebViewTest {
    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = activity.findViewById(android.R.id.content);
        // The plug-in takes its Activity from this static field; viewSizeIsContentSize shows that
        // without it the reported size is 0.
        UnityPlayer.currentActivity = activity;
        // The list is static and outlives a test, so it is emptied first to let the assertions
        // count only this test's messages.
        UnityPlayer.messages.clear();
        CmcWebView.create("s1", "recv");
    }

    @After
    public void tearDown() {
        // viewSizeIsContentSize sets the field to null, so it is restored here before the session
        // is destroyed.
        UnityPlayer.currentActivity = activity;
        CmcWebView.destroy("s1");
        // Runs whatever is still queued on the main looper, so nothing posted during one test runs
        // in the next.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Relies on the session's WebView being the last child added to the content view, which holds
     * while nothing else is added after create.
     */
    private WebView view() {
        return (WebView) root.getChildAt(root.getChildCount() - 1);
    }

    /**
     * Only the URL, the main-frame flag and the gesture flag vary, which is all the navigation
     * checks below depend on.
     */
    private static WebResourceRequest request(String url, boolean mainFrame, boolean gesture) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return gesture; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void loadHtmlReportsLoadFinished() {
        CmcWebView.loadHtml("s1", "<p>hi</p>", "https://game.example/");
        ShadowWebView shadow = shadowOf(view());
        assertEquals("<p>hi</p>", shadow.getLastLoadDataWithBaseURL().data);
        shadow.performSuccessfulPageLoadClientCallbacks();
        shadow.getWebViewClient().onPageFinished(view(), "https://game.example/");
        // Even after the shadow's page-load callbacks and a direct onPageFinished, exactly one
        // OnLoadFinished is expected, with an empty payload after the pipe.
        assertEquals(Collections.singletonList("recv OnLoadFinished s1|"), UnityPlayer.messages);
    }

    @Test
    public void setRectShowAndHidePlaceTheView() {
        WebView view = view();
        // A new session's view starts fully transparent; show() is what raises alpha to 1.
        assertEquals(0.0f, view.getAlpha(), 0.0f);
        // Values are rounded to whole pixels: 10.5 becomes a margin of 11 and 200.4 a height of
        // 200, while 20 and 300 stay as given.
        CmcWebView.setRect("s1", 10.5f, 20f, 300f, 200.4f);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(11, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(300, params.width);
        assertEquals(200, params.height);
        CmcWebView.show("s1");
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(1.0f, view.getAlpha(), 0.0f);
        CmcWebView.hide("s1");
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void evaluateJavaScriptReportsResultOfCurrentLoadOnly() {
        CmcWebView.loadHtml("s1", "<p/>", "https://game.example/");
        // The result comes back through the ValueCallback and is reported with the caller's id,
        // giving s1|cb1|2.
        CmcWebView.evaluateJavaScript("s1", "cb1", "1+1");
        ShadowWebView shadow = shadowOf(view());
        assertEquals("1+1", shadow.getLastEvaluatedJavascript());
        shadow.getLastEvaluatedJavascriptCallback().onReceiveValue("2");
        assertEquals(Collections.singletonList("recv OnJavaScriptResult s1|cb1|2"), UnityPlayer.messages);

        CmcWebView.evaluateJavaScript("s1", "cb2", "document.title");
        android.webkit.ValueCallback<String> stale = shadow.getLastEvaluatedJavascriptCallback();
        // A new load between an evaluation and its result makes that result stale, so the old
        // callback reports nothing and the list keeps one message.
        CmcWebView.loadHtml("s1", "<p>new</p>", "https://game.example/");
        stale.onReceiveValue("\"old\"");
        assertEquals(1, UnityPlayer.messages.size());
    }

    @Test
    public void tappedLinkIsInterceptedAndOtherNavigationBlocked() {
        CmcWebView.loadHtml("s1", "<a/>", "https://game.example/");
        WebView view = view();
        android.webkit.WebViewClient client = shadowOf(view).getWebViewClient();
        // A main-frame http(s) link with a gesture is kept out of the WebView (true) and handed to
        // the game as OnClickIntercepted with its URL.
        assertTrue(client.shouldOverrideUrlLoading(view, request("https://shop.example/x", true, true)));
        assertEquals(Collections.singletonList("recv OnClickIntercepted s1|https://shop.example/x"),
            UnityPlayer.messages);

        // Without a gesture, or to a non-http scheme: blocked, and Unity hears nothing.
        assertTrue(client.shouldOverrideUrlLoading(view, request("https://ads.example/", true, false)));
        assertTrue(client.shouldOverrideUrlLoading(view, request("intent://x", true, true)));
        // Subframes load normally.
        assertFalse(client.shouldOverrideUrlLoading(view, request("https://frame.example/", false, false)));
        assertEquals(1, UnityPlayer.messages.size());
    }

    @Test
    public void gestureOpenedPopupReportsItsFirstHttpUrl() {
        WebView view = view();
        Handler target = new Handler(Looper.getMainLooper());
        Message message = Message.obtain(target);
        message.obj = view.new WebViewTransport();
        // Without a user gesture (third argument false) the popup is refused and onCreateWindow
        // returns false.
        assertFalse(shadowOf(view).getWebChromeClient().onCreateWindow(view, false, false, message));

        message = Message.obtain(target);
        WebView.WebViewTransport transport = view.new WebViewTransport();
        message.obj = transport;
        // With a gesture the plug-in passes a new WebView back through the transport and returns
        // true.
        assertTrue(shadowOf(view).getWebChromeClient().onCreateWindow(view, false, true, message));
        WebView popup = transport.getWebView();
        android.webkit.WebViewClient popupClient = shadowOf(popup).getWebViewClient();
        // The popup's about:blank start is skipped, and only its first http(s) URL is reported as
        // an intercepted click; later starts in the same popup send nothing.
        popupClient.onPageStarted(popup, "about:blank", null);
        popupClient.onPageStarted(popup, "https://offer.example/", null);
        popupClient.onPageStarted(popup, "https://second.example/", null);
        assertEquals(Collections.singletonList("recv OnClickIntercepted s1|https://offer.example/"),
            UnityPlayer.messages);
    }

    @Test
    public void openExternalStartsBrowsableViewIntent() {
        CmcWebView.openExternal("s1", "https://store.example/app");
        // The intent and the message are checked only after the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://store.example/app", started.getDataString());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(Collections.singletonList("recv OnExternalOpened s1|true"), UnityPlayer.messages);

        // A null URL opens nothing and reports false as the second message.
        CmcWebView.openExternal("s1", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("recv OnExternalOpened s1|false", UnityPlayer.messages.get(1));
    }

    @Test
    public void destroyDetachesViewAndSilencesSession() {
        WebView view = view();
        android.webkit.WebViewClient client = shadowOf(view).getWebViewClient();
        // The client is taken before destroy, so the calls below model callbacks that arrive late.
        CmcWebView.destroy("s1");
        assertNull(view.getParent());
        client.onPageFinished(view, "https://game.example/");
        // Navigation is still blocked (true) after destroy, but neither it nor the finished page
        // reaches the game.
        assertTrue(client.shouldOverrideUrlLoading(view, request("https://shop.example/", true, true)));
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void viewSizeIsContentSize() {
        assertTrue(root.getWidth() > 0);
        assertEquals(root.getWidth(), CmcWebView.getViewWidth());
        assertEquals(root.getHeight(), CmcWebView.getViewHeight());
        // With no Activity there is no content view to measure, and 0 is reported.
        UnityPlayer.currentActivity = null;
        assertEquals(0, CmcWebView.getViewWidth());
    }

    @Test
    public void duplicateCreateKeepsTheFirstSession() {
        int children = root.getChildCount();
        // A second create for an existing id is ignored: no child is added and messages still go
        // to recv, not to other.
        CmcWebView.create("s1", "other");
        assertEquals(children, root.getChildCount());
        CmcWebView.loadHtml("s1", "<p/>", "https://game.example/");
        shadowOf(view()).getWebViewClient().onPageFinished(view(), "https://game.example/");
        assertEquals(Collections.singletonList("recv OnLoadFinished s1|"), UnityPlayer.messages);
    }

    @Test
    public void failedLoadReportsOnceAndNoFinishAfter() {
        CmcWebView.loadHtml("s1", "<p/>", "https://game.example/");
        WebView view = view();
        android.webkit.WebViewClient client = shadowOf(view).getWebViewClient();
        // Only the first HTTP error of a load is reported, as "HTTP <status>: <reason>"; the later
        // 500 and onPageFinished stay silent.
        client.onReceivedHttpError(view, request("https://game.example/", true, false),
            new android.webkit.WebResourceResponse("text/html", "UTF-8", 503, "Busy",
                Collections.emptyMap(), null));
        client.onReceivedHttpError(view, request("https://game.example/", true, false),
            new android.webkit.WebResourceResponse("text/html", "UTF-8", 500, "Down",
                Collections.emptyMap(), null));
        client.onPageFinished(view, "https://game.example/");
        assertEquals(Collections.singletonList("recv OnLoadFailed s1|HTTP 503: Busy"), UnityPlayer.messages);

        // A new load resets the flags.
        CmcWebView.loadHtml("s1", "<p/>", "https://game.example/");
        // The new loadHtml cleared the failure, so the same client's onPageFinished now reports
        // OnLoadFinished.
        client.onPageFinished(view, "https://game.example/");
        assertEquals("recv OnLoadFinished s1|", UnityPlayer.messages.get(1));
    }
}
