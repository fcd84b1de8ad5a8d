/*
 * Internal, immutable bundle joining an Event with its user, device, app and network context.
 */
package com.syretix.gdk.client.model

import com.syretix.gdk.client.manager.AppInfo

internal data class EventPayload(
    private val event: Event,
    private val user: UserInfo?,
    private val device: DeviceInfo,
    private val app: AppInfo,
    private val sdkVersion: String,
    private val network: Network
)
