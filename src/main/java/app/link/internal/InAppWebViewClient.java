package app.link.internal;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Client for a popup WebView: every navigation in the popup is handed to the host screen instead
 * of being loaded there.
 */
public final class InAppWebViewClient extends WebViewClient {
    public final ActiveScreen host;
    public final WebView webView;

    public InAppWebViewClient(ActiveScreen host, WebView webView) {
        this.host = host;
        this.webView = webView;
    }

    // The popup only serves to capture the target URL: it is handed to the screen and the popup is discarded.
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        this.host.handleUrl(url);
        // Only the caller that removes the popup from host.popupWebViews stops and destroys it, so
        // the delayed close cannot destroy it a second time.
        if (this.host.popupWebViews.remove(this.webView)) {
            WebView webView = this.webView;
            webView.stopLoading();
            webView.destroy();
        }
        // Returning true cancels the load inside the popup.
        return true;
    }
}
