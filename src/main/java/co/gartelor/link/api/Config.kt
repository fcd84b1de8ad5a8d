package co.gartelor.link.api

import app.link.internal.Platform

/**
 * Configuration parameters used to initialize the Gartelor SDK.
 *
 * @property integrationKey Your Gartelor integration key (required)
 * @property gaid Google Advertising ID
 * @property asid App Set ID
 * @property oaid Open Advertising ID
 * @property adid Adjust ID
 * @property afid AppsFlyer ID
 * @property accountId Account ID
 * @property notificationsPollingIntervalSec Interval in seconds to poll for notifications (default: 30)
 */
data class Config(
    val integrationKey: String,
    val gaid: String? = null,
    val asid: String? = null,
    val oaid: String? = null,
    val adid: String? = null,
    val afid: String? = null,
    val accountId: String? = null,
    val notificationsPollingIntervalSec: Int = 30,
) {
    /** SDK platform identifier (defaults to Android) */
    internal var sdkPlatform: Platform = Platform.ANDROID
}
