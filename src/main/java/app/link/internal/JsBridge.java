/*
 * Exposes three JavaScript-callable methods to page script. Each one wraps a cancel, complete or
 * sync request in an action object bound to the host screen and passes it to the host's dispatch.
 */
package app.link.internal;

import android.webkit.JavascriptInterface;

public final class JsBridge {
    public final ActiveScreen host;

    public JsBridge(ActiveScreen host) {
        this.host = host;
    }

    @JavascriptInterface
    public final void cancelWindow() {
        this.host.dispatch(new CancelScreenCallback(this.host));
    }

    @JavascriptInterface
    public final void closeWindow() {
        this.host.dispatch(new CompleteScreenAction(this.host));
    }

    @JavascriptInterface
    public final void syncLink() {
        this.host.dispatch(new SyncLinkAction(this.host));
    }
}
