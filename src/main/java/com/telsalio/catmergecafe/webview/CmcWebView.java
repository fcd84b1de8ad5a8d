/*
 * Manages native Android WebView overlays, keyed by string ids, on top of the Unity activity's
 * content view. Events go back to Unity through UnitySendMessage with an "id|data" payload. Each
 * public entry point posts its work to the UI thread through onUi or the main-looper handler, and
 * that is where every shown access to the static sessions map happens. A caller creates a session,
 * loads HTML, positions it with setRect and then shows it. Until show, the view is transparent and
 * swallows touches. Main-frame navigations and gesture-opened popup windows are not followed; they
 * are reported as OnClickIntercepted instead.
 */
package com.telsalio.catmergecafe.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public final class CmcWebView {
    private static final String TAG = "CmcWebView";
    /**
     * Holds the live sessions by id. A session counts as alive only while this map holds its id
     * mapped to that exact instance.
     */
    private static final Map<String, Session> sessions = new HashMap<>();
    /**
     * Main-looper handler used for popup timeouts, deferred view release and openExternal.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private CmcWebView() {
    }

    /**
     * Reads the content view's width or height by running a FutureTask on the UI thread and
     * blocking for it for up to 3 seconds. It returns 0 when there is no activity or content view,
     * on a timeout or on any other failure. When called on the UI thread itself, runOnUiThread
     * runs the task at once, so get does not wait.
     */
    private static int contentSize(boolean width) {
        try {
            Activity activity = UnityPlayer.currentActivity;
            if (activity == null) {
                return 0;
            }

            FutureTask<Integer> task = new FutureTask<>(() -> {
                View root = activity.findViewById(android.R.id.content);
                if (root == null) {
                    return 0;
                }
                return width ? root.getWidth() : root.getHeight();
            });
            activity.runOnUiThread(task);
            return task.get(3L, TimeUnit.SECONDS);
        } catch (Exception e) {
            // Restores the interrupt flag that was cleared when get threw, so the caller can still
            // see the interruption.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            Log.e(TAG, "Content size unavailable", e);
            return 0;
        }
    }

    /**
     * Builds a session for id on the UI thread, and ignores a repeated id. The session is
     * registered only after the view is attached. If any setup step throws, the half-built view is
     * disposed and the exception is rethrown to onUi's wrapper, which logs it.
     */
    public static void create(final String id, final String receiver) {
        onUi(() -> {
            if (sessions.containsKey(id)) {
                return;
            }

            Activity activity = UnityPlayer.currentActivity;
            FrameLayout root = activity.findViewById(android.R.id.content);
            final WebView view = new WebView(activity);
            final Session pending = new Session(id, receiver, view);

            try {
                // The view starts visible but fully transparent, with a listener that consumes
                // every touch. This lets it lay out and load without showing or taking input until
                // show.
                view.setVisibility(View.VISIBLE);
                view.setAlpha(0.0F);
                view.setOnTouchListener((v, event) -> true);
                view.setBackgroundColor(0);
                view.getSettings().setJavaScriptEnabled(true);
                view.getSettings().setDomStorageEnabled(true);
                // Multiple windows are enabled so that window.open and target=_blank reach
                // onCreateWindow below instead of loading in place.
                view.getSettings().setSupportMultipleWindows(true);
                view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                view.getSettings().setUseWideViewPort(true);
                view.getSettings().setLoadWithOverviewMode(true);
                view.getSettings().setSupportZoom(false);
                view.getSettings().setBuiltInZoomControls(false);
                CookieManager.getInstance().setAcceptThirdPartyCookies(view, true);
                view.setWebViewClient(new WebViewClient() {
                    // Any page start ends the initial-navigation window. Only a navigation
                    // requested before the first page starts can pass the baseUrl check in
                    // shouldOverrideUrlLoading.
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        pending.initialNavigation = false;
                    }

                    // Sends OnLoadFinished at most once per load. loaded is reset only by
                    // loadHtml, and a load that already failed never reports finished.
                    public void onPageFinished(WebView view, String url) {
                        safely(() -> {
                            pending.initialNavigation = false;
                            if (!pending.failed && !pending.loaded) {
                                pending.loaded = true;
                                pending.send("OnLoadFinished", "");
                            }
                        });
                    }

                    // Subresource errors are ignored. Only a main-frame failure calls fail, which
                    // reports OnLoadFailed once until loadHtml clears failed.
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        safely(() -> {
                            if (request.isForMainFrame()) {
                                pending.fail(error.getErrorCode() + ": " + error.getDescription());
                            }
                        });
                    }

                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
                        safely(() -> {
                            if (request.isForMainFrame()) {
                                pending.fail("HTTP " + response.getStatusCode() + ": " + response.getReasonPhrase());
                            }
                        });
                    }

                    // Subframe loads proceed, and a dead session blocks everything. While
                    // initialNavigation is set, one gesture-free navigation to exactly baseUrl is
                    // allowed. Every other main-frame navigation is blocked, and gesture-driven
                    // http(s) ones are reported to Unity. Exceptions are logged and still end in
                    // blocking.
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        try {
                            if (!request.isForMainFrame()) {
                                return false;
                            }
                            if (!pending.alive()) {
                                return true;
                            }

                            String url = request.getUrl().toString();
                            if (pending.initialNavigation && !request.hasGesture() && url.equals(pending.baseUrl)) {
                                pending.initialNavigation = false;
                                return false;
                            }

                            if (request.hasGesture() && CmcWebView.isHttpUrl(url)) {
                                pending.send("OnClickIntercepted", url);
                            }
                        } catch (Exception e) {
                            Log.e(CmcWebView.TAG, "Navigation failed", e);
                        }
                        return true;
                    }
                });
                view.setWebChromeClient(new WebChromeClient() {
                    // Only gesture-opened windows of a live session are handled. The new window
                    // gets a hidden popup WebView whose target URL is captured and forwarded,
                    // after which the popup closes. Returning false leaves the window uncreated.
                    public boolean onCreateWindow(WebView source, boolean dialog, boolean gesture, Message resultMsg) {
                        if (gesture && pending.alive()) {
                            Popup popup = null;
                            try {
                                popup = new Popup(pending);
                                pending.popups.add(popup);
                                popup.view.setVisibility(View.GONE);
                                final Popup promoted = popup;
                                popup.view.setWebViewClient(new WebViewClient() {
                                    // The popup's page start, or a main-frame navigation request,
                                    // supplies the target URL. accept closes the popup, so later
                                    // events are ignored.
                                    public void onPageStarted(WebView popupView, String url, Bitmap favicon) {
                                        safely(() -> {
                                            promoted.accept(url);
                                        });
                                    }

                                    public boolean shouldOverrideUrlLoading(WebView popupView, WebResourceRequest request) {
                                        safely(() -> {
                                            if (request.isForMainFrame()) {
                                                promoted.accept(request.getUrl().toString());
                                            }
                                        });
                                        // The popup never navigates itself; it exists only to
                                        // learn the URL.
                                        return true;
                                    }
                                });
                                // If no http(s) URL is accepted within 3 seconds, the timeout
                                // closes the popup.
                                CmcWebView.getHandler().postDelayed(popup.timeout, 3000L);
                                ((WebView.WebViewTransport)resultMsg.obj).setWebView(popup.view);
                                // Hands the popup view to the requesting page through the
                                // WebViewTransport message, which lets the new window's loads
                                // begin.
                                resultMsg.sendToTarget();
                                return true;
                            } catch (Exception e) {
                                // Closing cancels the timeout and removes the popup from the
                                // session list, undoing the steps that ran before the failure.
                                if (popup != null) {
                                    popup.close();
                                }
                                Log.e(CmcWebView.TAG, "Popup creation failed", e);
                                return false;
                            }
                        }
                        return false;
                    }
                });
                // Attached with zero size at the top-left corner; setRect later gives it real
                // bounds.
                root.addView(view, new FrameLayout.LayoutParams(0, 0, Gravity.TOP | Gravity.LEFT));
                sessions.put(id, pending);
            } catch (Exception e) {
                disposeView(view);
                throw e;
            }
        });
    }

    /**
     * Removes the session first, so alive() turns false and its pending callbacks stop sending. It
     * then closes the popups and disposes the view. Unknown ids do nothing.
     */
    public static void destroy(String id) {
        onUi(() -> {
            Session session = sessions.remove(id);
            if (session == null) {
                return;
            }

            session.closePopups();
            disposeView(session.view);
        });
    }

    /**
     * Detaches, stops and destroys a WebView, wrapping each step separately so one failure does
     * not skip the rest. Destroy comes last because the view is unusable after it.
     */
    private static void disposeView(final WebView target) {
        if (target == null) {
            return;
        }

        safely(() -> {
            if (target.getParent() instanceof ViewGroup) {
                ((ViewGroup)target.getParent()).removeView(target);
            }
        });
        safely(() -> {
            target.stopLoading();
        });
        safely(() -> {
            target.destroy();
        });
    }

    /**
     * Unity receives "id|callbackId|result". The load version captured here drops results that
     * arrive after loadHtml has started a new page. For example, version 2 is captured, loadHtml
     * bumps it to 3, and the late callback is discarded.
     */
    public static void evaluateJavaScript(String id, final String callbackId, String script) {
        onUi(() -> {
            final Session session = sessions.get(id);
            if (session == null) {
                return;
            }

            final int version = session.loadVersion;
            session.view.evaluateJavascript(script, (result) -> {
                if (session.loadVersion == version) {
                    session.send("OnJavaScriptResult", callbackId + "|" + result);
                }
            });
        });
    }

    /**
     * Blocks the calling thread for up to 3 seconds; 0 means the size was unavailable.
     */
    public static int getViewHeight() {
        return contentSize(false);
    }

    public static int getViewWidth() {
        return contentSize(true);
    }

    /**
     * These package-level accessors let Popup and Session reach the shared handler, the session
     * map and view disposal.
     */
    static Handler getHandler() {
        return handler;
    }

    static Map getSessions() {
        return sessions;
    }

    static void releaseView(WebView view) {
        disposeView(view);
    }

    /**
     * Hides the view without destroying it. Unlike show, it leaves alpha and touch handling as
     * they are.
     */
    public static void hide(String id) {
        onUi(() -> {
            Session session = sessions.get(id);
            if (session != null) {
                session.view.setVisibility(View.GONE);
            }
        });
    }

    /**
     * True only for the http or https schemes, compared case-insensitively. A null URL or one with
     * no scheme gives false.
     */
    private static boolean isHttp(String url) {
        if (url == null) {
            return false;
        }

        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    static boolean isHttpUrl(String url) {
        return isHttp(url);
    }

    /**
     * Resets the session for a new page. It closes popups, stops the current load, clears failed
     * and loaded, reopens the initial-navigation window and bumps loadVersion so older JavaScript
     * results are dropped.
     */
    public static void loadHtml(final String id, final String html, final String baseUrl) {
        onUi(() -> {
            Session session = sessions.get(id);
            if (session == null) {
                return;
            }

            session.closePopups();
            session.view.stopLoading();
            session.baseUrl = baseUrl;
            session.initialNavigation = true;
            session.failed = false;
            session.loaded = false;
            ++session.loadVersion;
            // baseUrl becomes the document's base and the one URL allowed during
            // initialNavigation.
            session.view.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
        });
    }

    /**
     * Runs the action on the UI thread through the current Unity activity. With no activity, the
     * action is silently dropped. Exceptions are logged both when posting and when running, so
     * callers never see them.
     */
    private static void onUi(final Runnable action) {
        safely(() -> {
            Activity activity = UnityPlayer.currentActivity;
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    safely(action);
                });
            }
        });
    }

    /**
     * Posts to the main-looper handler instead of going through onUi, so it still runs when there
     * is no activity; startExternal then returns false. For a known id it answers OnExternalOpened
     * with "true" or "false".
     */
    public static void openExternal(String id, String url) {
        handler.post(() -> {
            Session session = sessions.get(id);
            if (session == null) {
                return;
            }

            boolean opened = false;
            try {
                opened = startExternal(url);
            } catch (Exception e) {
                Log.w(TAG, "External open failed: " + e.getClass().getSimpleName());
            }
            session.send("OnExternalOpened", opened ? "true" : "false");
        });
    }

    static void runSafely(Runnable action) {
        safely(action);
    }

    /**
     * Logs and swallows any Exception; Errors still propagate.
     */
    private static void safely(Runnable action) {
        try {
            action.run();
        } catch (Exception e) {
            Log.e(TAG, "WebView operation failed", e);
        }
    }

    /**
     * Places the view in pixels from the content view's top-left using margins, rounding each
     * value. For example, x=10.6 becomes leftMargin 11.
     */
    public static void setRect(String id, float x, float y, float width, float height) {
        onUi(() -> {
            Session session = sessions.get(id);
            if (session == null) {
                return;
            }

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.round(width), Math.round(height), Gravity.TOP | Gravity.LEFT);
            params.leftMargin = Math.round(x);
            params.topMargin = Math.round(y);
            session.view.setLayoutParams(params);
        });
    }

    /**
     * Undoes the hidden state that create sets up. Full opacity returns, and removing the
     * touch-swallowing listener lets the page receive input.
     */
    public static void show(String id) {
        onUi(() -> {
            Session session = sessions.get(id);
            if (session != null) {
                session.view.setVisibility(View.VISIBLE);
                session.view.setAlpha(1.0F);
                session.view.setOnTouchListener(null);
            }
        });
    }

    /**
     * Opens url with a browsable VIEW intent in a new task. On Android 11 and later it first
     * requires a non-browser handler. If none exists or that start fails, the flag is removed and
     * the plain intent is retried. A throw from the final start reaches openExternal, which
     * reports false.
     */
    private static boolean startExternal(String url) {
        Activity activity = UnityPlayer.currentActivity;
        if (activity != null && url != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // First try a non-browser handler; on failure retry without that restriction.
                intent.addFlags(Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER);

                try {
                    activity.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                } catch (RuntimeException e) {
                    Log.w(TAG, "Non-browser open failed: " + e.getClass().getSimpleName());
                }

                intent.removeFlags(Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER);
            }

            activity.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * A hidden WebView that serves one window.open request, kept in its owner's popups list until
     * closed.
     */
    static final class Popup {
        final Session owner;
        final WebView view;
        final Runnable timeout;
        boolean closed;

        Popup(Session owner) {
            this.owner = owner;
            this.view = new WebView(owner.view.getContext());
            // Closes the popup if no http(s) URL has been accepted in time.
            this.timeout = () -> {
                CmcWebView.runSafely(() -> {
                    this.close();
                });
            };
        }

        /**
         * Ignores non-http(s) URLs such as about:blank, so the popup keeps waiting until a real
         * target arrives or the timeout fires.
         */
        void accept(String url) {
            if (!this.closed && this.owner.alive() && CmcWebView.isHttpUrl(url)) {
                this.close();
                this.owner.send("OnClickIntercepted", url);
            }
        }

        /**
         * Repeated calls do nothing because of the closed flag. The view is released on a later
         * handler turn, so it is not destroyed while its own WebViewClient callback, from which
         * accept calls close, is still running.
         */
        void close() {
            if (!this.closed) {
                this.closed = true;
                CmcWebView.getHandler().removeCallbacks(this.timeout);
                this.owner.popups.remove(this);
                CmcWebView.getHandler().post(() -> {
                    CmcWebView.releaseView(this.view);
                });
            }
        }
    }

    /**
     * State of one WebView overlay. loadHtml resets the flags, and the WebViewClient callbacks in
     * create update them.
     */
    static final class Session {
        final String id;
        final String receiver;
        final WebView view;

        String baseUrl;
        boolean failed;

        boolean loaded;
        boolean initialNavigation;
        /**
         * Incremented on each loadHtml; evaluateJavaScript compares against it to drop stale
         * results.
         */
        int loadVersion;

        final ArrayList<Popup> popups = new ArrayList<>();


        Session(String id, String receiver, WebView view) {
            this.id = id;
            this.receiver = receiver;
            this.view = view;
        }

        /**
         * This is an identity check, so a removed session stays dead even after a new session is
         * created under the same id.
         */
        boolean alive() {
            return CmcWebView.getSessions().get(this.id) == this;
        }

        void closePopups() {
            // Iterates over a copy because each close removes its popup from this list.
            ArrayList<Popup> openPopups = new ArrayList<>(this.popups);
            for (Popup popup : openPopups) {
                popup.close();
            }
        }

        void fail(String message) {
            if (!this.failed) {
                this.failed = true;
                this.send("OnLoadFailed", message);
            }
        }

        /**
         * Delivers "id|data" to the receiver's method only while the session is alive. Send
         * failures are logged, not thrown.
         */
        void send(final String method, final String data) {
            if (alive()) {
                CmcWebView.runSafely(() -> {
                    UnityPlayer.UnitySendMessage(this.receiver, method, this.id + "|" + data);
                });
            }
        }
    }
}
