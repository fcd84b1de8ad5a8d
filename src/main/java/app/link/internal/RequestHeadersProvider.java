/*
 * Builds the HTTP headers sent with SDK requests. They describe the SDK, the app, the OS, the
 * device, the locale and the integration key, plus any advertising identifiers that are available.
 * The map is computed lazily the first time the headers field is read, then reused, so identifier
 * values read at that moment stay fixed for that field. getDeviceName combines manufacturer and
 * model, and buildHeaders gathers everything else, using "Unknown" where the OS version or package
 * name is absent.
 */
package app.link.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import co.gartelor.link.api.Config;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.text.StringsKt;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class RequestHeadersProvider {
    public final Context context;
    public final Config config;
    public final DeviceIdentity identifiers;
    /**
     * Kotlin's default lazy is synchronized, so buildHeaders runs at most once for this field even
     * when it is read concurrently.
     */
    public final Lazy<Map<String, String>> headers = LazyKt.lazy(this::buildHeaders);

    public RequestHeadersProvider(Context context, Config config, DeviceIdentity identifiers) {
        this.context = context;
        this.config = config;
        this.identifiers = identifiers;
    }

    public static String getDeviceName() {
        // Null Build fields are treated as empty strings, so the checks below never see null.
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
        // Examples: manufacturer "Maker" with model "M1" gives "Maker M1". "maker" with "Maker M1"
        // gives "Maker M1", because the prefix check ignores case. Both blank gives "".
        if (StringsKt.isBlank(manufacturer)) {
            deviceName = model;
        } else if (StringsKt.isBlank(model)) {
            deviceName = manufacturer;
        } else if (StringsKt.startsWith(model, manufacturer, true)) {
            deviceName = model;
        } else {
            deviceName = manufacturer + " " + model;
        }
        // Trimming removes whitespace left when one part is blank but not empty.
        return StringsKt.trim(deviceName).toString();
    }

    public final Map<String, String> buildHeaders() {
        String osVersion = Build.VERSION.RELEASE;
        if (osVersion == null) {
            osVersion = "Unknown";
        }
        String deviceName = getDeviceName();
        String packageName = this.context.getPackageName();
        if (packageName == null) {
            packageName = "Unknown";
        }
        String appVersion;
        try {
            // API 33 and newer use the PackageInfoFlags overload, and older versions use the
            // int-flags overload.
            PackageInfo packageInfo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? this.context.getPackageManager().getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0L))
                    : this.context.getPackageManager().getPackageInfo(packageName, 0);
            String versionName = packageInfo.versionName;
            // A package with no versionName yields an empty string, unlike the "Unknown" used when
            // the lookup throws.
            appVersion = versionName == null ? "" : versionName;
        } catch (Throwable e) {
            // Falls back to "Unknown" when the package info can't be read.
            appVersion = "Unknown";
        }
        // BCP 47 tag of the current default locale, e.g. "en-US".
        String language = Locale.getDefault().toLanguageTag();
        String platform = this.config.getSdkPlatform$sdk().value;
        // For example, package p, app 3.0, OS 14 and device "Maker M1" give "Link
        // SDK/1.2.1/p/3.0/android/14/Maker M1".
        String userAgent = "Link SDK/1.2.1/" + packageName + "/" + appVersion + "/android/" + osVersion + "/" + deviceName;
        // LinkedHashMap keeps insertion order, so headers come out in the order they are put.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("Content-Type", "application/json");
        map.put("Accept", "application/json");
        // The version literal also appears in the User-Agent above, and the two must be changed
        // together.
        map.put("X-Sdk-Version", "1.2.1");
        map.put("X-Sdk-Platform", platform);
        map.put("User-Agent", userAgent);
        map.put("X-App-Bundle-Id", packageName);
        map.put("X-Os-Version", osVersion);
        map.put("X-Device-Model", deviceName);
        map.put("X-App-Version", appVersion);
        map.put("Accept-Language", language);
        // The integration key is always included, unlike the identifier headers below.
        map.put("X-Integration-Key", this.config.getIntegrationKey());
        // Each identifier header is added only when the identity source returns non-null. Absent
        // ones are left out rather than sent empty.
        String gaid = this.identifiers.getGaid();
        if (gaid != null) {
            map.put("X-Gaid", gaid);
        }
        String asid = this.identifiers.getAsid();
        if (asid != null) {
            map.put("X-Asid", asid);
        }
        String adid = this.identifiers.getAdid();
        if (adid != null) {
            map.put("X-Adid", adid);
        }
        String afid = this.identifiers.getAfid();
        if (afid != null) {
            map.put("X-Afid", afid);
        }
        String oaid = this.identifiers.getOaid();
        if (oaid != null) {
            map.put("X-Oaid", oaid);
        }
        return map;
    }
}
