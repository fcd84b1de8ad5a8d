/*
 * createPayload packs the batch of play times into PlayPayload, together with the touches drained
 * from TouchHandler, the user info, the device info and the app info, and converts the whole thing
 * with JsonConverter. Because drain clears the shared buffer, a touch goes into at most one
 * payload.
 */
package com.syretix.gdk.client.play

import com.google.gson.JsonElement
import com.syretix.gdk.client.manager.AppInfo
import com.syretix.gdk.client.manager.AppInfoManager
import com.syretix.gdk.client.manager.DeviceInfoManager
import com.syretix.gdk.client.manager.UserInfoManager
import com.syretix.gdk.client.model.DeviceInfo
import com.syretix.gdk.client.model.UserInfo
import com.syretix.gdk.client.play.model.TimeInput
import com.syretix.gdk.client.play.model.TouchInput
import com.syretix.gdk.client.utils.json.JsonConverter

/**
 * The play times of the batch, with the touches held since the last payload, the user, the
 * device and the app.
 */
internal class PlayDataPayloadFactoryImpl : PlayDataPayloadFactory {
    /**
     * user is nullable because getUserInfo can yield null; device and app cannot.
     */
    private data class PlayPayload(
        val times: List<TimeInput>,
        val touches: List<TouchInput>,
        val user: UserInfo?,
        val device: DeviceInfo,
        val app: AppInfo,
    )

    override suspend fun createPayload(
        items: List<TimeInput>,
        userInfoManager: UserInfoManager,
        deviceInfoManager: DeviceInfoManager,
        appInfoManager: AppInfoManager,
    ): JsonElement = JsonConverter.toJsonElement(
        PlayPayload(
            items,
            TouchHandler.drain(),
            userInfoManager.getUserInfo(),
            deviceInfoManager.getDeviceInfo(),
            appInfoManager.appInfo,
        )
    )
}
