/*
 * Persists a TrackingEventsListDto as JSON in one file and keeps an in-memory cache of it. read
 * loads once and then serves the cache; update runs read, transform and write under one mutex;
 * write replaces the file through a temporary sibling.
 */
package app.link.internal

import java.io.File
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json

internal class LinkedStateStore(private val file: File) {
    private val mutex = Mutex()

    @Volatile
    private var cached: TrackingEventsListDto? = null

    private val json = Json(builderAction = JsonConfigurator)

    fun read(): TrackingEventsListDto {
        cached?.let { return it }
        val loaded = if (file.exists()) {
            try {
                json.decodeFromString(TrackingEventsListDto.serializer(), file.readText())
            } catch (_: Exception) {
                null
            }
        } else {
            null
        }
        // A missing file and a read or decode failure both fall back to a default DTO, which is
        // cached like a loaded one.
        val resolved = loaded ?: TrackingEventsListDto()
        cached = resolved
        return resolved
    }

    suspend fun readLocked(): TrackingEventsListDto = mutex.withLock { read() }

    /**
     * Holding the mutex across read, transform and write keeps two concurrent updates from
     * overwriting each other's change.
     */
    suspend fun update(
        transform: (TrackingEventsListDto) -> TrackingEventsListDto
    ): TrackingEventsListDto = mutex.withLock {
        val updated = transform(read())
        write(updated)
        updated
    }

    fun write(value: TrackingEventsListDto) {
        file.parentFile?.let { if (!it.exists()) it.mkdirs() }
        val serialized = json.encodeToString(TrackingEventsListDto.serializer(), value)
        val tmp = File(file.parentFile, "${file.name}.tmp")
        tmp.writeText(serialized)
        // If the rename fails, the content is written straight into the file and the temporary
        // copy is removed.
        if (!tmp.renameTo(file)) {
            file.writeText(serialized)
            tmp.delete()
        }
        cached = value
    }
}
