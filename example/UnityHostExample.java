// Plays Unity's part under Robolectric: it builds the game's Activity, sets
// UnityPlayer.currentActivity, starts the stand-ins, calls the plug-ins as Unity's C# would,
// and prints what comes back (return values here, each UnitySendMessage from the stand-in).
// Run: mvn -q -Pexample test

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.singular.sdk.internal.SingularDataStore;
import com.syretix.gdk.GDK;
import com.syretix.playio_unity_wrapper.PlayioConfig;
import com.syretix.playio_unity_wrapper.PlayioUnityWrapper;
import com.telsalio.catmergecafe.webview.CmcWebView;
import com.telsalio.installation.InstallationKeyBridge;
import com.unity3d.player.UnityPlayer;

import devicekeystore.DeviceKeyStoreProvider;

import app.link.internal.JsBridge;

import co.gartelor.link.bridge.GartelorLinkBridge;

import gdkbackend.GdkBackend;

import linkbackend.LinkBackend;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * Robolectric's runner runs the Android classes on the JVM, and the main looper only runs posted
 * work when the test advances it. That is why each asynchronous step below is followed by idle or
 * waitFor.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Kept as a field so that accountLinking can drive the same Activity through pause, stop,
     * restart and resume.
     */
    private ActivityController<Activity> controller;
    /**
     * The one Activity that every section shares: the panel is attached to its content view, its
     * files dir holds the key and settings files, and the screens open over it.
     */
    private Activity activity;

    private static void print(String line) {
        System.out.println(line);
    }

    /**
     * Runs the tasks already due on the main looper without moving its clock, so delayed tasks
     * stay queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass, on the main looper's clock (coroutine delays) and the real one, until done. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 400 rounds without failing, which is at most 800 seconds of looper time
        // and about 20 seconds of real time. A condition that never comes true only shows up in
        // the printed output that follows.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            // Moving the paused clock forward is what lets delayed main-thread work, such as
            // coroutine delays, come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // The real sleep gives work on other threads time to progress, such as network calls
            // to the backend.
            Thread.sleep(50);
        }
    }

    @Test
    public void run() throws Exception {
        // setup() takes the Activity through create, start and resume, so it is visible before any
        // plug-in call.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        UnityPlayer.currentActivity = activity;
        webPanel();
        installationKey();
        keyValueStore();
        analytics();
        accountLinking();
    }

    /** The web panel, with the page events fired as a renderer would. */
    private void webPanel() {
        print("== web panel");
        // The id "panel" is the handle by which every later CmcWebView call addresses this panel.
        CmcWebView.create("panel", "WebPanel");
        CmcWebView.loadHtml("panel", "<a href='https://shop.example/'>shop</a>", "https://game.example/");
        // The panel's WebView is taken as the content view's last child. This assumes that create
        // attached it there and that nothing was added after it.
        FrameLayout root = activity.findViewById(android.R.id.content);
        WebView view = (WebView) root.getChildAt(root.getChildCount() - 1);
        // No page is actually rendered, so the page-finished event is fired by hand on whichever
        // client the panel installed.
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://game.example/");
        CmcWebView.setRect("panel", 0f, 100f, 320f, 240f);
        CmcWebView.show("panel");
        print("setRect/show -> " + view.getLayoutParams().width + "x" + view.getLayoutParams().height
            + ", alpha " + view.getAlpha());
        // The script is only recorded. The result is delivered by hand next, as a JSON-encoded
        // string the way a WebView returns it, so the panel's answer for "cb1" comes from that
        // value.
        CmcWebView.evaluateJavaScript("panel", "cb1", "document.title");
        print("evaluateJavaScript -> script '" + shadowOf(view).getLastEvaluatedJavascript() + "'");
        shadowOf(view).getLastEvaluatedJavascriptCallback().onReceiveValue("\"Shop\"");
        // The request built by tap looks like a user gesture on the main frame. The returned flag
        // shows whether the panel kept the link from loading inside itself.
        boolean blocked = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
            tap("https://shop.example/"));
        print("tapped link blocked in the panel -> " + blocked);
        CmcWebView.openExternal("panel", "https://shop.example/");
        // Runs any main-thread work that openExternal queued before the started Intent is read.
        // getNextStartedActivity also removes that Intent from the list.
        idle();
        print("openExternal -> started " + shadowOf(activity).getNextStartedActivity());
        print("getViewWidth -> " + CmcWebView.getViewWidth() + ", getViewHeight -> " + CmcWebView.getViewHeight());
        CmcWebView.hide("panel");
        CmcWebView.destroy("panel");
        // A null parent after destroy shows that the view was taken out of the content layout.
        print("destroy -> attached " + (view.getParent() != null));
    }

    /** The installation key, with the device key store stand-in registered. */
    private void installationKey() {
        print("== installation key");
        // Registered before any InstallationKeyBridge call, so the key calls have a key store to
        // work with.
        DeviceKeyStoreProvider.install();
        String blob = new File(activity.getFilesDir(), "installation/master.bin").getPath();
        // Byte 0 of the result is printed as the created flag and the remaining bytes as the key.
        // The copyOfRange(1, 33) comparisons below look at bytes 1 to 32, and a shorter array
        // would be zero-padded rather than throw.
        byte[] first = InstallationKeyBridge.copyOrCreateMasterKey("installation", blob, false);
        print("copyOrCreateMasterKey -> created " + first[0] + ", " + (first.length - 1) + " key bytes");
        // Same alias and same path as the first call, so the printed flag and the key comparison
        // show whether the stored key was reused.
        byte[] again = InstallationKeyBridge.copyOrCreateMasterKey("installation", blob, false);
        print("copyOrCreateMasterKey -> created " + again[0] + ", same key "
            + Arrays.equals(Arrays.copyOfRange(first, 1, 33), Arrays.copyOfRange(again, 1, 33)));
        byte[] replaced = InstallationKeyBridge.replaceMasterKey("installation", blob);
        print("replaceMasterKey -> created " + replaced[0] + ", same key "
            + Arrays.equals(Arrays.copyOfRange(first, 1, 33), Arrays.copyOfRange(replaced, 1, 33)));
        // Deleting twice prints the answer for a key that exists and then for one that is already
        // gone.
        print("deleteMasterKey -> " + InstallationKeyBridge.deleteMasterKey("installation", blob));
        print("deleteMasterKey -> " + InstallationKeyBridge.deleteMasterKey("installation", blob));
    }

    /** The key-value store, migrating an older SharedPreferences file of the same name. */
    private void keyValueStore() {
        print("== key-value store");
        // commit() writes synchronously, so the SharedPreferences file already exists under the
        // same name when the store opens.
        activity.getSharedPreferences("singular-prefs", Context.MODE_PRIVATE).edit()
            .putString("install_ref", "from-shared-preferences").commit();
        SingularDataStore store = SingularDataStore.get(activity, "singular-prefs");
        // Read before anything is put, so a value here can only have come from the
        // SharedPreferences file.
        print("getString(install_ref) -> " + store.getString("install_ref", null));
        store.putBoolean("opted_in", true);
        store.putInt("sessions", 3);
        // The value is above Int's maximum of 2,147,483,647, so it only round-trips through the
        // long path.
        store.putLong("first_open", 1700000000000L);
        store.putString("user", "player-1");
        print("getBoolean -> " + store.getBoolean("opted_in", false) + ", getInt -> " + store.getInt("sessions", 0)
            + ", getLong -> " + store.getLong("first_open", 0L) + ", getString -> " + store.getString("user", null));
        print("contains(user) -> " + store.contains("user"));
        store.remove("user");
        print("remove(user), contains(user) -> " + store.contains("user"));
    }

    /** Analytics through the wrapper and GDK's own calls, against the backend stand-in. */
    private void analytics() throws Exception {
        print("== analytics");
        GdkBackend backend = GdkBackend.start();
        backend.trust();
        backend.urlKey = "catmerge-client";
        // Set before the wrapper is built and initialised, so that the server origin is known when
        // the later calls begin.
        System.setProperty("gdk.server", backend.origin);

        PlayioUnityWrapper playio = new PlayioUnityWrapper();
        // The client key matches backend.urlKey set above.
        playio.init(new PlayioConfig("catmerge-client", PlayioConfig.LogLevel.INFO));
        playio.setUserId("player-42");
        HashMap<String, Object> attributes = new HashMap<>();
        attributes.put("vip", true);
        playio.setUserAttributes(attributes);
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("level", 12);
        properties.put("coins", 350);
        playio.sendEvent("level_complete", properties);
        // The two millisecond times are 60,000 ms apart, which is one minute.
        playio.onTimeEvent(1700000000000L, 1700000060000L);
        GDK.INSTANCE.onTouchEvent(120.0, 480.5);
        playio.disableCollectAdvertisingIdentifier(true);
        playio.stop();
        print("stop, isStopped -> " + playio.isStopped());
        playio.start();
        print("start, isStopped -> " + playio.isStopped());
        // An AtomicReference because the login callback may run on a thread other than the one
        // polling in waitFor.
        AtomicReference<Object> session = new AtomicReference<>();
        GDK.INSTANCE.login("unity-token-1", result -> {
            session.set(result);
            return Unit.INSTANCE;
        });
        // The wait needs the login result, at least one /callback/play request and at least two
        // /callback/event requests.
        waitFor(() -> session.get() != null && !backend.receivedAt("/callback/play").isEmpty()
            && backend.receivedAt("/callback/event").size() >= 2);
        print("login -> callback " + session.get());
        for (GdkBackend.Received received : backend.received) {
            print("backend received: " + received);
        }
        // Stopped so that the next section's backend starts on its own.
        backend.stop();
    }

    /** Account linking through the bridge, as Unity's C# calls it, against the backend stand-in. */
    private void accountLinking() throws Exception {
        print("== account linking");
        LinkBackend backend = LinkBackend.start();
        File settings = new File(activity.getFilesDir(), "gartelor_link/sdk_preferences.json");
        settings.getParentFile().mkdirs();
        // Written before initialize and pointing endpointsBaseUrl at this backend. The mkdirs call
        // above creates the folder first, because writeString does not create parent directories.
        Files.writeString(settings.toPath(), "{\"endpointsBaseUrl\":\"" + backend.origin + "\"}");
        GartelorLinkBridge bridge = GartelorLinkBridge.INSTANCE;

        // Set before initialize, so the linking started below opens in the in-app web screen
        // rather than the browser.
        backend.linkingStrategy = "webview";
        bridge.initialize(activity, "{\"integrationKey\":\"catmerge-link\",\"gaid\":\"38400000-8cf0-11bd-b23e-10b96e40000d\","
            + "\"asid\":\"asid-7\",\"accountId\":\"player-42\"}");
        waitFor(() -> received("OnStatusChanged", "eligible"));

        print("-- startLinking in the in-app web screen; the page links the account and closes");
        bridge.startLinking(activity, "reward_hub");
        WebView page = waitForScreen();
        print("screen loads " + shadowOf(page).getLastLoadedUrl());
        // The backend is sent to the URL the screen loaded, as the page would be, and the page's
        // closeWindow is then called through the interface registered as "GartelorLink".
        backend.openLinkingPage(shadowOf(page).getLastLoadedUrl());
        ((JsBridge) shadowOf(page).getJavascriptInterface("GartelorLink")).closeWindow();
        // Both messages are needed: one for the link and one for the screen closing with
        // "linking".
        waitFor(() -> received("OnLinkCompleted", "") && received("OnScreenDismissed", "linking"));

        print("-- notifications: a notification and a grant, polling, a fetch, then polling stops");
        backend.addNotification("n-1", "Welcome", "Your first reward is ready");
        backend.addGrant("g-1", "coins", 250);
        bridge.startNotificationPolling();
        waitFor(() -> received("OnInGameRewardGrantRequested", "g-1"));
        backend.addNotification("n-2", "Daily bonus", "Come back tomorrow");
        bridge.fetchNotifications();
        waitFor(() -> received("OnNotifications", "n-2"));
        bridge.stopNotificationPolling();

        print("-- showRewardHub, then back");
        bridge.showRewardHub(activity);
        waitForScreen();
        // Back cancels the dialog, and the screen's cancel listener reports Cancelled.
        ShadowDialog.getLatestDialog().onBackPressed();
        waitFor(() -> received("OnScreenDismissed", "cancelled"));
        print("-- showOffer, closed by its page");
        bridge.showOffer(activity);
        ((JsBridge) shadowOf(waitForScreen()).getJavascriptInterface("GartelorLink")).closeWindow();
        // The part is matched as a plain substring of the JSON payload, so it has to carry the
        // exact quoting of the "offer" screen and its "completed" result.
        waitFor(() -> received("OnScreenDismissed", "\"offer\",\"result\":\"completed"));
        print("-- engage while linked opens the reward hub");
        bridge.engage(activity);
        ((JsBridge) shadowOf(waitForScreen()).getJavascriptInterface("GartelorLink")).closeWindow();
        waitFor(() -> received("OnScreenDismissed", "\"reward_hub\",\"result\":\"completed"));
        print("-- startLinking while already linked");
        bridge.startLinking(activity, "popup");
        // The account is already linked, so this start is expected to end in an OnError message
        // containing "invalidState".
        waitFor(() -> received("OnError", "invalidState"));

        print("-- tracking");
        bridge.trackNotificationClick("n-1");
        bridge.trackNotificationsShow("{\"notificationIds\":[\"n-1\",\"n-2\"]}");
        bridge.trackPopupShow();
        bridge.trackPopupCtaClick();
        bridge.trackPopupDismiss();
        bridge.trackPromoLoad("spring-promo");
        bridge.trackPromoClick("eligible");
        print("-- the app goes to the background and comes back");
        // Pausing and stopping, then restarting and resuming, takes the app through a background
        // and foreground round trip. The wait that follows checks that a foreground state reached
        // the backend.
        controller.pause().stop();
        controller.restart().resume();
        waitFor(() -> backend.eventTypes().contains("link_promo_click")
            && backend.events().toString().contains("\"state\":\"foreground\""));
        print("backend received events " + backend.eventTypes());

        print("-- the system browser: the run opens the linking URL as the browser would, the app returns");
        backend.status = "eligible";
        backend.linkingStrategy = "system_browser";
        bridge.initialize(activity, "{\"integrationKey\":\"catmerge-link\",\"gaid\":\"38400000-8cf0-11bd-b23e-10b96e40000d\","
            + "\"accountId\":\"player-43\"}");
        // UnityPlayer.messages is never cleared, so the eligible message from the first initialize
        // is still there and the new one makes the count 2.
        waitFor(() -> count("OnStatusChanged", "eligible") == 2);
        bridge.startLinking(activity, "banner");
        // peek leaves the Intent in place, while the next line's getNextStartedActivity removes
        // it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        String opened = shadowOf(activity).getNextStartedActivity().getDataString();
        print("browser opens " + opened);
        // The Activity is stopped while the backend opens the link, as if the user were in the
        // browser, and the resume that follows is the user returning.
        controller.pause().stop();
        backend.openLinkingPage(opened);
        controller.restart().resume();
        // This is 2 for the same reason: the webview link's OnLinkCompleted is still in the list.
        waitFor(() -> count("OnLinkCompleted", "") == 2);

        print("-- notifyPlayerQuitting, then a call that would answer");
        // The count is taken first so that only messages sent after notifyPlayerQuitting are
        // counted.
        int before = UnityPlayer.messages.size();
        GartelorLinkBridge.notifyPlayerQuitting();
        // "broken" is not valid JSON, so this call would normally answer, and that makes it a test
        // of whether anything is still sent.
        bridge.trackNotificationsShow("broken");
        idle();
        print("messages after quitting: " + (UnityPlayer.messages.size() - before));
        backend.stop();
    }

    private static boolean received(String method, String part) {
        return count(method, part) > 0;
    }

    /**
     * A message counts when it starts with "GartelorLink <method> " and contains part; an empty
     * part matches every message for that method. For example, "GartelorLink OnStatusChanged
     * {…eligible…}" counts for ("OnStatusChanged", "eligible").
     */
    private static int count(String method, String part) {
        int n = 0;
        for (String m : UnityPlayer.messages) {
            if (m.startsWith("GartelorLink " + method + " ") && m.contains(part)) n++;
        }
        return n;
    }

    /** The WebView of the in-app screen on show. */
    private static WebView waitForScreen() throws InterruptedException {
        // A one-element array because the lambda cannot assign a local variable.
        WebView[] found = new WebView[1];
        waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a dialog that is still showing counts, so a dismissed earlier screen is never
            // returned. If none appears within waitFor's budget, the result is null.
            found[0] = dialog != null && dialog.isShowing() ? webViewIn(dialog.getWindow().getDecorView()) : null;
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Searches depth-first in child order and returns the first WebView found, or null if there is
     * none.
     */
    private static WebView webViewIn(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The shape of a user tap: main frame, not a redirect, with a gesture, GET and no headers.
     */
    private static WebResourceRequest tap(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
