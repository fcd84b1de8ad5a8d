package com.syretix.gdk.client.play

import com.google.gson.JsonElement
import com.syretix.gdk.client.manager.AppInfoManager
import com.syretix.gdk.client.manager.DeviceInfoManager
import com.syretix.gdk.client.manager.UserInfoManager
import com.syretix.gdk.client.play.model.TimeInput

/**
 * Builds the body of one play callback from a batch of play times.
 */
internal interface PlayDataPayloadFactory {
    suspend fun createPayload(
        items: List<TimeInput>,
        userInfoManager: UserInfoManager,
        deviceInfoManager: DeviceInfoManager,
        appInfoManager: AppInfoManager,
    ): JsonElement
}
