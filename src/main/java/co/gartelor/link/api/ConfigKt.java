/*
 * Marks a Config as coming from the Unity Android bridge by setting its SDK platform, then returns
 * the same instance changed in place.
 */
package co.gartelor.link.api;

import app.link.internal.Platform;

import org.jetbrains.annotations.NotNull;

public final class ConfigKt {
    @InternalSdkApi
    public static final @NotNull Config toUnityBridgeConfig(@NotNull Config config) {
        config.setSdkPlatform$sdk(Platform.UNITY_ANDROID);
        return config;
    }
}
