/*
 * Runs SDK initialization under a shared mutex, checking the device API level and the config
 * first. Each failure reports through GartelorLink's status or error callbacks and returns without
 * throwing. On success it opens the stores, resolves device identifiers and replaces any
 * controller built from a different config, shutting the old one down first. A config equal to the
 * current controller's is ignored.
 */
package co.gartelor.link.api

import android.content.Context
import kotlinx.coroutines.sync.withLock

@OptIn(InternalSdkApi::class)
internal suspend fun initializeSdk(logger: GartelorLogger?, config: Config, context: Context) {
    // Holding initMutex for the whole body keeps two concurrent calls from both seeing the old
    // impl and each installing a controller.
    GartelorLink.initMutex.withLock {
        // Falls back to the no-op logger when none is given, so this call never leaves
        // GartelorLink.logger null.
        GartelorLink.logger = logger ?: GartelorLogger.Companion.noOpLogger
        logger.info("GartelorLink.Lifecycle", "Initialization started")

        // Minimum SDK check at runtime
        if (GartelorLink.currentSdkInt < 25) {
            logger.warning(
                "GartelorLink.Lifecycle",
                "OS version (API ${GartelorLink.currentSdkInt}) below minimum supported (API 25) - feature unavailable on this device"
            )
            GartelorLink.invokeOnStatusChanged(
                Status.NotAvailable(NotAvailableReason.UNKNOWN)
            )
            GartelorLink.invokeOnError(
                GartelorLinkError.InvalidState(
                    "Operation not allowed: OS version below minimum supported (API 25)"
                )
            )
            return
        }

        // Configuration validation
        val validationError = when {
            config.integrationKey.isBlank() -> "integrationKey must not be empty"
            // Example: an interval of 4 fails and 5 passes. Only the first failing check is
            // reported, because when stops at the first true branch.
            config.notificationsPollingIntervalSec < 5 -> "Polling interval must be greater than or equal to 5"
            else -> null
        }
        if (validationError != null) {
            logger.error(
                "GartelorLink.Lifecycle",
                "Config validation failed: $validationError"
            )
            GartelorLink.invokeOnError(
                GartelorLinkError.InvalidConfiguration("Invalid SDK configuration: $validationError")
            )
            return
        }

        // The stores and the resolver are built from the application context, not from the context
        // the caller passed in.
        val appContext = context.applicationContext
        val sdkPreferencesStore = GartelorLink.getOrCreateSdkPreferencesStore(context = appContext)
        val trackingEventsStore = GartelorLink.getOrCreateTrackingEventsStore(context = appContext)
        val optOutUpdater = app.link.internal.OptOutUpdater(sdkPreferencesStore)
        val idResolver = app.link.internal.IdentifierResolver(
            context = appContext,
            optOutUpdater = optOutUpdater
        )
        val opportunisticConfig = app.link.internal.OpportunisticIdCollection()
        // The stores and identifiers are obtained even when the same-config check below then
        // returns early.
        val sdkIds = idResolver.resolveIds(config = config, ids = opportunisticConfig)

        // Check for same config (idempotency)
        if (GartelorLink.impl?.config == config) {
            // The check uses Config's equals, so an equal but separate instance is also ignored.
            logger.debug("GartelorLink.Lifecycle", "initialize() called with same config - ignoring")
            return
        }

        if (GartelorLink.impl != null) {
            logger.info("GartelorLink.Lifecycle", "Re-initializing with different config")
            GartelorLink.impl?.shutdown()
            // The shut-down controller is dropped, so a return below leaves no dead instance behind.
            GartelorLink.impl = null
        }

        // With no identifiers, the outcome matches the API-level failure: a NotAvailable status,
        // then an InvalidState error.
        if (sdkIds.deviceIdentityEmpty()) {
            logger.warning(
                "GartelorLink.Lifecycle", "No device or partner identifiers available - " +
                    "feature unavailable on this device"
            )
            GartelorLink.invokeOnStatusChanged(
                Status.NotAvailable(NotAvailableReason.UNKNOWN)
            )
            GartelorLink.invokeOnError(
                GartelorLinkError.InvalidState(
                    "Operation not allowed: No device or partner identifiers available"
                )
            )
            return
        }
        val components = app.link.internal.SdkComponents(
            context = context,
            config = config,
            deviceIdentity = sdkIds,
            settingsStore = sdkPreferencesStore,
            eventStorage = trackingEventsStore,
            optOutUpdater = optOutUpdater,
            identifierResolver = idResolver
        )
        // impl is set before initialize() runs, and both steps happen while the mutex is still
        // held.
        GartelorLink.impl = components.createController()
        GartelorLink.impl?.initialize()
    }
}
