/*
 * Opens page-requested windows as popup WebViews. Each popup is registered in the host's
 * popupWebViews set, which InAppWebViewClient also removes entries from. Whichever path removes a
 * view from the set first is the one that destroys it, and the delayed closePopup is the fallback.
 */
package app.link.internal;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class PopupChromeClient extends WebChromeClient {
    public final ActiveScreen host;

    public PopupChromeClient(ActiveScreen host) {
        this.host = host;
    }

    public static final void closePopup(ActiveScreen host, WebView view) {
        // A failed removal means the popup was already discarded elsewhere, so it is not stopped
        // or destroyed a second time.
        if (!host.popupWebViews.remove(view)) {
            return;
        }
        view.stopLoading();
        view.destroy();
    }

    // Popups are only opened on a user gesture and are discarded after 10 seconds at the latest.
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        if (!isUserGesture) {
            return false;
        }
        WebView webView = new WebView(view.getContext());
        // Registered before the timer and the client are set up, so both removal paths can find
        // it.
        this.host.popupWebViews.add(webView);
        webView.setWebViewClient(new InAppWebViewClient(this.host, webView));
        this.host.handler.postDelayed(() -> closePopup(this.host, webView), 10000L);
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(webView);
        // Sending the message after the WebView is placed in the transport lets the page's
        // window-open continue into that view.
        resultMsg.sendToTarget();
        return true;
    }
}
