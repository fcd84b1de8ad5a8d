/*
 * Bridges Unity calls to the GDK singleton. init builds a GDKConfig from a PlayioConfig,
 * initializes GDK with the current Unity activity's application and sets the client id as URL key.
 * The other methods forward lifecycle, user id, attributes, events and time ranges to GDK, turning
 * Java HashMaps into JSONObjects first. init and disableCollectAdvertisingIdentifier read
 * UnityPlayer.currentActivity, so a Unity activity must exist when they run.
 */
package com.syretix.playio_unity_wrapper;

import android.content.pm.PackageManager;

import com.syretix.gdk.GDK;
import com.syretix.gdk.GDKConfig;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayioUnityWrapper {

    public void init(PlayioConfig playioConfig) throws PackageManager.NameNotFoundException {
        // The PlayioConfig level is translated to an Android priority before reaching the builder,
        // e.g. WARN becomes Log.WARN.
        GDKConfig config = new GDKConfig.Builder().setLogLevel(playioConfig.logLevel.toAndroidLogLevel()).build();

        GDK.INSTANCE.init(UnityPlayer.currentActivity.getApplication(), config);
        // The client id is the key under which the backend's URLs for this game are routed.
        GDK.INSTANCE.setUrlKey(playioConfig.clientId);
    }

    public void start() {
        GDK.INSTANCE.start();
    }

    public void stop() {
        GDK.INSTANCE.stop();
    }

    public boolean isStopped() {
        return GDK.INSTANCE.isStopped();
    }

    public void disableCollectAdvertisingIdentifier(boolean disable) {
        GDK.INSTANCE.disableCollectAdvertisingIdentifier(UnityPlayer.currentActivity, disable);
    }

    public void setUserId(String userId) {
        GDK.INSTANCE.setUserId(userId);
    }

    public void sendEvent(String name, HashMap<String, Object> properties) {
        // A null properties map is sent as an empty JSONObject, so the event is still tracked,
        // just with no properties.
        JSONObject payload = properties != null ? toJSONObject(properties) : new JSONObject();
        GDK.INSTANCE.trackEvent(name, payload);
    }

    public void setUserAttributes(HashMap<String, Object> userAttributes) {
        // Unlike sendEvent, a null map is passed on as null rather than as an empty object.
        JSONObject userDataJSONObject = userAttributes != null ? toJSONObject(userAttributes) : null;
        GDK.INSTANCE.setUserProperties(userDataJSONObject);
    }

    public void onTimeEvent(long start, long end) {
        GDK.INSTANCE.onTimeEvent(start, end);
    }

    /**
     * Copies entries one at a time, so a rejected entry, such as a NaN or infinite Double, is
     * logged and skipped while the rest are kept; under Android's JSONObject a null value leaves
     * its key out.
     */
    private static JSONObject toJSONObject(HashMap<String, Object> map) {
        JSONObject json = new JSONObject();
        // Null input yields an empty object instead of an exception.
        if (map == null) {
            return json;
        }

        for (Map.Entry<String, Object> entry: map.entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return json;
    }
}
