package app.link.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import co.gartelor.link.api.Config;

import h8.s_2;

import java.util.Locale;
import java.util.Map;

/**
 * Builds request headers from Build fields, the app's package info, the config and the collected
 * device identifiers.
 */
public final class RequestHeadersProvider {
    public final Context context;
    public final Config config;
    public final DeviceIdentity identifiers;
    public final h8.k_2 headers = h8.l_2.b(new ValueSupplier(this));

    public RequestHeadersProvider(Context context, Config config, DeviceIdentity identities) {
        this.context = context;
        this.config = config;
        this.identifiers = identities;
    }

    /**
     * Joins manufacturer and model into one device name. A null Build field counts as an empty
     * string.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = "";
        if (manufacturer == null) {
            manufacturer = "";
        }
        String buildModel = Build.MODEL;
        if (buildModel != null) {
            model = buildModel;
        }
        // The model alone is used when it already starts with the manufacturer.
        String deviceName;
        if (E8.r_2.r0(manufacturer)) {
            deviceName = model;
        } else if (E8.r_2.r0(model)) {
            deviceName = manufacturer;
        } else if (E8.r_2.S(model, manufacturer, true)) {
            deviceName = model;
        } else {
            deviceName = manufacturer + " " + model;
        }
        return E8.r_2.s1(deviceName).toString();
    }

    public final Map buildHeaders() {
        // A null OS release is sent as "Unknown". A null package name is also sent as "Unknown".
        String osVersion = Build.VERSION.RELEASE;
        if (osVersion == null) {
            osVersion = "Unknown";
        }
        String deviceName = getDeviceName();
        String packageName = this.context.getPackageName();
        if (packageName == null) {
            packageName = "Unknown";
        }
        Object versionResult;
        // API 33 and up use the PackageInfoFlags overload, since the int-flags overload is
        // deprecated there. Any failure, such as an unknown package, is caught here.
        try {
            PackageInfo packageInfo = Build.VERSION.SDK_INT >= 33
                    ? this.context.getPackageManager().getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0L))
                    : this.context.getPackageManager().getPackageInfo(packageName, 0);
            // A null versionName gives an empty version, not "Unknown". Only a thrown error falls
            // back to "Unknown".
            String versionName = packageInfo.versionName;
            versionResult = s_2.b(versionName == null ? "" : versionName);
        } catch (Throwable e) {
            versionResult = s_2.b(h8.t_2.a(e));
        }
        // Falls back to "Unknown" when the package info can't be read.
        String appVersion = (String) (!s_2.g(versionResult) ? versionResult : "Unknown");
        String language = Locale.getDefault().toLanguageTag();
        String platform = this.config.getSdkPlatform$sdk().headerValue;
        // Example: package "com.example", version "2.0", OS "14", device "Maker M1" gives "Link
        // SDK/1.2.1/com.example/2.0/android/14/Maker M1". The SDK version repeats the
        // X-Sdk-Version literal.
        String userAgent = "Link SDK/1.2.1/" + packageName + "/" + appVersion + "/android/" + osVersion + "/" + deviceName;
        Map map = i8.T_2.c();
        map.put("Content-Type", "application/json");
        map.put("Accept", "application/json");
        map.put("X-Sdk-Version", "1.2.1");
        map.put("X-Sdk-Platform", platform);
        map.put("User-Agent", userAgent);
        map.put("X-App-Bundle-Id", packageName);
        map.put("X-Os-Version", osVersion);
        map.put("X-Device-Model", deviceName);
        map.put("X-App-Version", appVersion);
        map.put("Accept-Language", language);
        map.put("X-Integration-Key", this.config.getIntegrationKey());
        // Each identifier header is added only when its value is non-null. A missing id leaves the
        // header out rather than sending it empty.
        String gaid = this.identifiers.gaid;
        if (gaid != null) {
            map.put("X-Gaid", gaid);
        }
        String asid = this.identifiers.asid;
        if (asid != null) {
            map.put("X-Asid", asid);
        }
        String adid = this.identifiers.adid;
        if (adid != null) {
            map.put("X-Adid", adid);
        }
        String afid = this.identifiers.afid;
        if (afid != null) {
            map.put("X-Afid", afid);
        }
        String oaid = this.identifiers.oaid;
        if (oaid != null) {
            map.put("X-Oaid", oaid);
        }
        return i8.T_2.b(map);
    }
}
