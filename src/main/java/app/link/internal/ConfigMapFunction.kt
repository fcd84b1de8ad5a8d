package app.link.internal

import android.content.Context

internal class ConfigMapFunction(
    private val context: Context,
    private val controller: LinkController,
) : Function1<DeviceIdentity, Map<String, String>> {
    /**
     * Builds a new RequestHeadersProvider on every call, so each call reads the current controller.config.
     */
    override fun invoke(identity: DeviceIdentity): Map<String, String> =
        RequestHeadersProvider(context, controller.config, identity).headers.value
}
