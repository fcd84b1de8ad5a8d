package com.syretix.gdk.client.initializers

import android.app.Application
import com.syretix.gdk.GDKConfig
import com.syretix.gdk.client.api.EntrypointService
import com.syretix.gdk.client.manager.BaseUrlManager
import com.syretix.gdk.client.manager.RegionManager
import com.syretix.gdk.client.utils.logger.GDKLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Initializes region management and entrypoint fetching during SDK startup.
 *
 * On every SDK init:
 *   1. Initialise RegionManager
 *   2. Call the entrypoint endpoint to determine the region and base URLs
 *   3. Hand the returned URLs to BaseUrlManager
 */
internal class EntrypointInitializer : Initializer {

    override fun init(application: Application, config: GDKConfig) {
        // Runs synchronously before the coroutine starts, so RegionManager is initialised before
        // the fetch result reaches it.
        RegionManager.init(application)

        // Fetch entrypoint asynchronously — does not block SDK initialization
        CoroutineScope(Dispatchers.IO).launch {
            fetchAndApplyEntrypoint(application)
        }
    }

    private suspend fun fetchAndApplyEntrypoint(application: Application) {
        val result = EntrypointService(application).fetchEntrypoint()
        // The error check comes first, so "unsupported region" clears the region even if region
        // and URLs are also present.
        result
            .onSuccess { response ->
                if (response.error == "unsupported region") {
                    GDKLogger.w("GDK", "Entrypoint: unsupported region, clearing stored region")
                    RegionManager.clearRegion()
                } else if (response.region != null && response.gdk != null) {
                    GDKLogger.i("GDK", "Entrypoint: region=${response.region}")
                    RegionManager.setRegion(response.region)
                    BaseUrlManager.setUrls(response.gdk)
                } else {
                    GDKLogger.w("GDK", "Entrypoint: unexpected response format")
                }
            }
            .onFailure { e ->
                // Failure is only logged
                GDKLogger.w("GDK", "Entrypoint fetch failed: ${e.message}")
            }
    }
}
