/*
 * Persists SDK preferences as JSON in one file, keeps the last loaded or saved value in memory,
 * and migrates a legacy binary map file on first load. The suspend readSettings and updateSettings
 * serialize access through one mutex. LoadSettings and saveSettings take no lock and are also
 * called from inside those locked sections.
 */
package app.link.internal

import java.io.File
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal class SettingsStore(
    private val file: File,
    private val fallbackFile: File,
) {
    // Volatile so readers on other threads see the last loaded or saved settings.
    @Volatile private var cached: SdkPreferences? = null

    /**
     * Kotlin's Mutex is not reentrant, so an update lambda that calls readSettings or
     * updateSettings on the same store suspends forever.
     */
    private val writeMutex = Mutex()
    private val json = Json {
        // Lets files that carry fields SdkPreferences lacks still decode.
        ignoreUnknownKeys = true
    }

    // Legacy installs may still have an older settings blob.
    // Translate that file on the first settings read when the current file is missing or unreadable, then remove it.
    // If the current settings file decodes, it wins and the fallback is left untouched.
    fun loadSettings(): SdkPreferences {
        // Once a value is cached, this instance never reads the files again, so changes made to
        // them other than through saveSettings go unseen.
        cached?.let { return it }

        val loaded = file.takeIf { it.exists() }
            ?.let { currentFile ->
                try {
                    json.decodeFromString<SdkPreferences>(currentFile.readText())
                } catch (e: Exception) {
                    null
                }
            }
            ?: fallbackFile.takeIf { it.exists() }?.let { legacyFile ->
                try {
                    ProtoMapParser.parseProtoMap(legacyFile.readBytes())
                } catch (e: Exception) {
                    null
                }
                    ?.let { map ->
                        SdkPreferences(
                            isLimitAdTracking = map["is_limit_ad_tracking"] as? Boolean ?: false,
                            notificationPollingEnabled = map["notification_polling_enabled"] as? Boolean ?: true,
                            lastAccountId = map["last_account_id"] as? String ?: "",
                            endpointsBaseUrl = map["endpoints_base_url"] as? String
                                ?: "https://api.example/link-api",
                            apiVersion = map["api_version"] as? String ?: "v1",
                            linkingStrategy = map["linking_strategy"] as? String ?: "system_browser",
                        ).also {
                            saveSettings(it)
                            legacyFile.delete()
                        }
                    }
            }

        // When neither file yields settings, defaults are cached but not written to disk, and a
        // legacy file that failed to parse is kept.
        return (loaded ?: SdkPreferences()).also { cached = it }
    }

    suspend fun readSettings(): SdkPreferences = writeMutex.withLock {
        loadSettings()
    }

    suspend fun updateSettings(update: (SdkPreferences) -> SdkPreferences): SdkPreferences = writeMutex.withLock {
        update(loadSettings()).also(::saveSettings)
    }

    fun saveSettings(settings: SdkPreferences) {
        file.parentFile?.let { parent ->
            if (!parent.exists()) parent.mkdirs()
        }

        val content = json.encodeToString(settings)
        val temporaryFile = File(file.parentFile, file.name + ".tmp")
        temporaryFile.writeText(content)
        // If the rename reports failure, the content is written straight to the target and the
        // temp file is removed. That path gives up the single-step replace.
        if (!temporaryFile.renameTo(file)) {
            file.writeText(content)
            temporaryFile.delete()
        }
        // The cache changes only after a write completes. A write that throws leaves the earlier
        // cached value in place.
        cached = settings
    }
}
