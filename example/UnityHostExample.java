// The start: plays Unity's part under Robolectric. It builds the game's Activity, sets
// UnityPlayer.currentActivity, starts the stand-ins, calls the plug-ins as Unity's C# would,
// and prints what comes back (return values here, each UnitySendMessage from the stand-in).
// Run: mvn -q -Pexample test

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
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

import gdkbackend.GdkBackend;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private Activity activity;

    private static void print(String line) {
        System.out.println(line);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass, on the main looper's clock (coroutine delays) and the real one, until done. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(50);
        }
    }

    @Test
    public void run() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        webPanel();
        installationKey();
        keyValueStore();
        analytics();
    }

    /** W1-W7: the web panel, with the page events fired as a renderer would. */
    private void webPanel() {
        print("== web panel");
        CmcWebView.create("panel", "WebPanel");
        CmcWebView.loadHtml("panel", "<a href='https://shop.example/'>shop</a>", "https://game.example/");
        FrameLayout root = activity.findViewById(android.R.id.content);
        WebView view = (WebView) root.getChildAt(root.getChildCount() - 1);
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://game.example/");
        CmcWebView.setRect("panel", 0f, 100f, 320f, 240f);
        CmcWebView.show("panel");
        print("setRect/show -> " + view.getLayoutParams().width + "x" + view.getLayoutParams().height
            + ", alpha " + view.getAlpha());
        CmcWebView.evaluateJavaScript("panel", "cb1", "document.title");
        print("evaluateJavaScript -> script '" + shadowOf(view).getLastEvaluatedJavascript() + "'");
        shadowOf(view).getLastEvaluatedJavascriptCallback().onReceiveValue("\"Shop\"");
        boolean blocked = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
            tap("https://shop.example/"));
        print("tapped link blocked in the panel -> " + blocked);
        CmcWebView.openExternal("panel", "https://shop.example/");
        idle();
        print("openExternal -> started " + shadowOf(activity).getNextStartedActivity());
        print("getViewWidth -> " + CmcWebView.getViewWidth() + ", getViewHeight -> " + CmcWebView.getViewHeight());
        CmcWebView.hide("panel");
        CmcWebView.destroy("panel");
        print("destroy -> attached " + (view.getParent() != null));
    }

    /** K1-K3: the installation key, with the device key store stand-in registered. */
    private void installationKey() {
        print("== installation key");
        DeviceKeyStoreProvider.install();
        String blob = new File(activity.getFilesDir(), "installation/master.bin").getPath();
        byte[] first = InstallationKeyBridge.copyOrCreateMasterKey("installation", blob, false);
        print("copyOrCreateMasterKey -> created " + first[0] + ", " + (first.length - 1) + " key bytes");
        byte[] again = InstallationKeyBridge.copyOrCreateMasterKey("installation", blob, false);
        print("copyOrCreateMasterKey -> created " + again[0] + ", same key "
            + Arrays.equals(Arrays.copyOfRange(first, 1, 33), Arrays.copyOfRange(again, 1, 33)));
        byte[] replaced = InstallationKeyBridge.replaceMasterKey("installation", blob);
        print("replaceMasterKey -> created " + replaced[0] + ", same key "
            + Arrays.equals(Arrays.copyOfRange(first, 1, 33), Arrays.copyOfRange(replaced, 1, 33)));
        print("deleteMasterKey -> " + InstallationKeyBridge.deleteMasterKey("installation", blob));
        print("deleteMasterKey -> " + InstallationKeyBridge.deleteMasterKey("installation", blob));
    }

    /** S1: the key-value store, migrating an older SharedPreferences file of the same name. */
    private void keyValueStore() {
        print("== key-value store");
        activity.getSharedPreferences("singular-prefs", Context.MODE_PRIVATE).edit()
            .putString("install_ref", "from-shared-preferences").commit();
        SingularDataStore store = SingularDataStore.get(activity, "singular-prefs");
        print("getString(install_ref) -> " + store.getString("install_ref", null));
        store.putBoolean("opted_in", true);
        store.putInt("sessions", 3);
        store.putLong("first_open", 1700000000000L);
        store.putString("user", "player-1");
        print("getBoolean -> " + store.getBoolean("opted_in", false) + ", getInt -> " + store.getInt("sessions", 0)
            + ", getLong -> " + store.getLong("first_open", 0L) + ", getString -> " + store.getString("user", null));
        print("contains(user) -> " + store.contains("user"));
        store.remove("user");
        print("remove(user), contains(user) -> " + store.contains("user"));
    }

    /** G1-G11: analytics through the wrapper and GDK's own calls, against the backend stand-in. */
    private void analytics() throws Exception {
        print("== analytics");
        GdkBackend backend = GdkBackend.start();
        backend.trust();
        backend.urlKey = "catmerge-client";
        System.setProperty("gdk.server", backend.origin);

        PlayioUnityWrapper playio = new PlayioUnityWrapper();
        playio.init(new PlayioConfig("catmerge-client", PlayioConfig.LogLevel.INFO));
        playio.setUserId("player-42");
        HashMap<String, Object> attributes = new HashMap<>();
        attributes.put("vip", true);
        playio.setUserAttributes(attributes);
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("level", 12);
        properties.put("coins", 350);
        playio.sendEvent("level_complete", properties);
        playio.onTimeEvent(1700000000000L, 1700000060000L);
        GDK.INSTANCE.onTouchEvent(120.0, 480.5);
        playio.disableCollectAdvertisingIdentifier(true);
        playio.stop();
        print("stop, isStopped -> " + playio.isStopped());
        playio.start();
        print("start, isStopped -> " + playio.isStopped());
        AtomicReference<Object> session = new AtomicReference<>();
        GDK.INSTANCE.login("unity-token-1", result -> {
            session.set(result);
            return Unit.INSTANCE;
        });
        waitFor(() -> session.get() != null && !backend.receivedAt("/callback/play").isEmpty()
            && backend.receivedAt("/callback/event").size() >= 2);
        print("login -> callback " + session.get());
        for (GdkBackend.Received received : backend.received) {
            print("backend received: " + received);
        }
        backend.stop();
    }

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
