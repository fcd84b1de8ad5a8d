package com.singular.sdk.internal

import android.content.Context
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.mutablePreferencesOf
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import com.singular.sdk.Singular
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.first

/**
 * Kotlin DataStore Preferences-backed key/value store.
 *
 * ## Architecture
 * - All reads are served from an in-memory cache populated on the first access.
 * - Writes update the cache synchronously and are persisted to disk asynchronously on [writeScope].
 *   The calling thread never blocks on write disk I/O.
 * - [write] is `@Synchronized` so that concurrent read-modify-write cycles on the immutable
 *   [Preferences] snapshot are serialized, eliminating lost-update races.
 * - A [SharedPreferencesMigration] step seeds DataStore from an existing SharedPreferences file of
 *   the same name.
 *
 * ## Initialization
 * The first access populates the cache with a single `runBlocking { dataStore.data.first() }`
 * call, on whatever thread calls the method. [preload] warms the cache on a background coroutine.
 *
 * ## Fallback
 * If DataStore fails to initialize, the failure is logged and the instance falls back to its
 * SharedPreferences file for all reads and writes so the SDK remains functional.
 *
 * One store per name via [get].
 */
class SingularDataStore private constructor(context: Context, private val name: String) {
  /**
   * The application context is held so a long-lived store never holds on to an Activity.
   */
  private val appContext = context.applicationContext

  // SupervisorJob so a single failed coroutine does not cancel the whole scope.
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

  // Serial write scope (parallelism 1) so persisted writes are applied in order.
  private val writeScope = CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))

  // Migrates an existing SharedPreferences file of the same name into DataStore.
  private val dataStore =
    PreferenceDataStoreFactory.create(
      corruptionHandler = null,
      migrations = listOf(SharedPreferencesMigration(appContext, name)),
      scope = scope,
      produceFile = { appContext.preferencesDataStoreFile(name) },
    )

  // ── Instance cache ───────────────────────────────────────────────────────────
  // Preferences is an immutable snapshot. All reads go through [loadedCache]; all changes go
  // through [write] and [remove].

  /** Populated on the first [loadedCache] call. Null means not yet initialized. */
  @Volatile private var cache: Preferences? = null

  /**
   * True when loading the DataStore snapshot failed. SharedPreferences are then used as the
   * source of the cache and for all writes.
   */
  @Volatile private var usingLegacyPrefs = false

  // ── Lifecycle ────────────────────────────────────────────────────────────────

  /**
   * Reads the current DataStore snapshot via runBlocking.
   * Falls back to SharedPreferences and sets usingLegacyPrefs if DataStore fails.
   */
  private fun loadInitialSnapshot(): Preferences =
    try {
      // Collecting the first snapshot runs the SharedPreferences migration, and this blocks
      // whichever thread first touches the cache.
      runBlocking { dataStore.data.first() }.also { usingLegacyPrefs = false }
    } catch (e: Throwable) {
      logger.error("SingularDataStore init failed for '$name'; falling back to SharedPreferences", e)
      // Set before the legacy read, so every later write and remove goes to SharedPreferences for
      // the life of this instance.
      usingLegacyPrefs = true
      readLegacyPreferences(name)
    }

  // ── Internal helpers ─────────────────────────────────────────────────────────

  /**
   * Returns the instance cache, loading it from disk once if not yet populated. Thread-safe via
   * double-checked locking on this instance.
   */
  private fun loadedCache(): Preferences =
    cache ?: synchronized(this) { cache ?: loadInitialSnapshot().also { cache = it } }

  /** SharedPreferences read helper used as the DataStore fallback path. */
  private fun readLegacyPreferences(prefsName: String): Preferences =
    try {
      val prefs = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
      mutablePreferencesOf()
        .apply {
          // The when has no else, so Float and Set<String> entries are skipped and never appear in
          // the cache.
          prefs.all.forEach { (key, value) ->
            when (value) {
              is Boolean -> this[booleanPreferencesKey(key)] = value
              is Int -> this[intPreferencesKey(key)] = value
              is Long -> this[longPreferencesKey(key)] = value
              is String -> this[stringPreferencesKey(key)] = value
            }
          }
        }
    } catch (e: Throwable) {
      logger.error("Reading legacy SharedPreferences failed for '$prefsName'", e)
      // An empty snapshot makes every getter return its default.
      emptyPreferences()
    }

  /** SharedPreferences removal helper used as the DataStore fallback path. */
  private fun removeLegacyPreferences(keys: List<String>) {
    try {
      val editor = appContext.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
      keys.forEach { editor.remove(it) }
      editor.apply()
    } catch (e: Throwable) {
      logger.error("SharedPreferences remove failed for '$name'", e)
    }
  }

  /**
   * Updates the instance cache synchronously and persists the change asynchronously.
   * Annotated [@Synchronized] so that concurrent read-modify-write cycles are serialized,
   * preventing lost updates when two threads write different keys simultaneously.
   */
  @Synchronized
  private fun <T> write(key: Preferences.Key<T>, value: T) {
    // Runs on the same monitor as loadedCache, so a first load inside write re-enters the lock
    // instead of deadlocking. The cache is replaced before persisting starts, so reads see the new
    // value at once, and it keeps that value even if the disk write later fails.
    cache = loadedCache().toMutablePreferences().also { it[key] = value }
    if (usingLegacyPrefs) {
      writeLegacyPreference(key.name, value)
    } else {
      // The single-threaded writeScope applies edits in launch order, so two puts to one key
      // persist in the order they were called.
      writeScope.launch {
        try {
          dataStore.edit { it[key] = value }
        } catch (e: Throwable) {
          logger.error("DataStore write failed", e)
        }
      }
    }
  }

  /** SharedPreferences write helper used as the DataStore fallback path. */
  private fun writeLegacyPreference(key: String, value: Any?) {
    try {
      val editor = appContext.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
      // Only the put methods reach write, so the value is always Boolean, Int, Long or String and
      // one branch matches.
      when (value) {
        is Boolean -> editor.putBoolean(key, value)
        is Int -> editor.putInt(key, value)
        is Long -> editor.putLong(key, value)
        is String -> editor.putString(key, value)
      }
      editor.apply()
    } catch (e: Throwable) {
      logger.error("SharedPreferences write failed for '$name'", e)
    }
  }

  // ── Reads (return current cache values) ──────────────────────────────────────

  fun contains(key: String): Boolean = loadedCache().asMap().keys.any { it.name == key }

  /**
   * The lookup is typed, so a key stored under another type yields the default here, while
   * contains still reports it.
   */
  fun getBoolean(key: String, default: Boolean): Boolean =
    loadedCache()[booleanPreferencesKey(key)] as? Boolean ?: default

  fun getInt(key: String, default: Int): Int = loadedCache()[intPreferencesKey(key)] as? Int ?: default

  fun getLong(key: String, default: Long): Long = loadedCache()[longPreferencesKey(key)] as? Long ?: default

  fun getString(key: String, defaultValue: String?): String? =
    loadedCache()[stringPreferencesKey(key)] as? String ?: defaultValue

  /**
   * Loads the DataStore snapshot into the in-memory cache asynchronously so that subsequent reads
   * are immediate. If the cache was already populated by an earlier synchronous read, this is a
   * no-op.
   */
  fun preload() {
    // Runs the blocking first load on an IO thread, so a later read on the caller's thread finds
    // the cache already filled.
    scope.launch {
      try {
        loadedCache()
      } catch (e: Throwable) {
        logger.error("SingularDataStore preload failed for '$name'", e)
      }
    }
  }

  // ── Writes (update cache synchronously, persist asynchronously) ───────────────

  fun putBoolean(key: String, value: Boolean) = write(booleanPreferencesKey(key), value)

  fun putInt(key: String, value: Int) = write(intPreferencesKey(key), value)

  fun putLong(key: String, value: Long) = write(longPreferencesKey(key), value)

  fun putString(key: String, value: String) = write(stringPreferencesKey(key), value)

  /**
   * Removes [key] from the cache immediately and deletes it from disk asynchronously. Removes both
   * typed bindings when the same key name was stored as e.g. Long and String.
   */
  @Synchronized
  fun remove(key: String) {
    // Matches by name across all types, so "id" stored as both Long and String drops both.
    val keysToRemove = loadedCache().asMap().keys.filter { it.name == key }
    // With nothing to remove, no cache copy or disk edit is made.
    if (keysToRemove.isEmpty()) return
    cache =
      loadedCache().toMutablePreferences().also { prefs ->
        keysToRemove.forEach { prefs.remove(it) }
      }
    if (usingLegacyPrefs) {
      removeLegacyPreferences(keysToRemove.map { it.name })
    } else {
      // Queued on the same serial scope as write, so a put followed by remove reaches disk in that
      // order.
      writeScope.launch {
        try {
          dataStore.edit { prefs -> keysToRemove.forEach { k -> prefs.remove(k) } }
        } catch (e: Throwable) {
          logger.error("DataStore remove failed", e)
        }
      }
    }
  }

  companion object {
    /**
     * Keyed by name only, so the context from the first get for a name is the one kept.
     */
    private val instances = ConcurrentHashMap<String, SingularDataStore>()

    /**
     * Returns the store for [name]. One instance per name per process keeps a single DataStore per
     * file.
     */
    @JvmStatic
    fun get(context: Context, name: String): SingularDataStore =
      instances[name] ?: synchronized(instances) { instances.getOrPut(name) { SingularDataStore(context, name) } }
  }
}

private val logger = SingularLog.getLogger(Singular::class.java.simpleName)
