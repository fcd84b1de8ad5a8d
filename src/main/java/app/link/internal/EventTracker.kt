package app.link.internal

import co.gartelor.link.api.GartelorLogger
import co.gartelor.link.api.debug
import co.gartelor.link.api.error
import co.gartelor.link.api.info
import co.gartelor.link.api.verbose
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonObject

internal class EventTracker(
    private val scope: CoroutineScope,

    private val storage: LinkedStateStore,
    internal val api: NetworkClient,
    internal val strategyResolver: LinkStrategyResolver,
    internal val logger: GartelorLogger
) {
    private val flushMutex = Mutex()
    private val periodicMutex = Mutex()
    private var periodicJob: Job? = null

    /**
     * Force-flushes all pending tracking events to the backend API.
     *
     * The flow:
     *  1. Check if flush is already in progress (return early if so)
     *  2. Acquire the flush lock
     *  3. Atomically read current event queue from storage
     *  4. Return early if the queue is empty
     *  5. Split events into chunks of maximum 100 events
     *  6. For each chunk, serialize and send to the API
     *  7. On successful chunk delivery, immediately remove those events from storage
     *  8. Continue with remaining chunks
     *  9. Release the flush lock
     *
     * Partial success handling:
     *  - If chunk 1 succeeds but chunk 2 fails, chunk 1 events are already deleted from storage
     *  - Chunk 2 events remain in storage and will be retried on the next flush trigger
     *
     * @param trigger Description of what triggered this flush (e.g., "batch_size")
     *                for logging purposes only
     */
    suspend fun flush(trigger: String) {
        // tryLock instead of lock, so a concurrent trigger returns at once rather than queueing a
        // second send behind this one.
        if (!flushMutex.tryLock()) {
            verbose(logger, "GartelorLink.Tracking", "Flush skipped – already in progress")
            return
        }
        try {
            // Snapshot of the queue: events tracked after this read are not sent now and stay in
            // storage for a later flush.
            val queue = storage.readLocked()
            val events = queue.events
            if (events.isEmpty()) {
                verbose(logger, "GartelorLink.Tracking", "Flush skipped – queue is empty")
                return
            }
            debug(logger, "GartelorLink.Tracking", "Sending ${events.size} event(s) in chunks of 100 (trigger: $trigger)")

            // For example, 250 events become chunks of 100, 100 and 50, sent in order.
            val chunks = events.chunked(100)
            for (chunk in chunks) {
                val body = NetworkClient.json.encodeToString(TrackingEventsRequest.serializer(), TrackingEventsRequest(chunk))
                // runOnIo turns a thrown error into a failed Result. Returning here leaves the
                // failed chunk and every later chunk in storage, and finally still unlocks.
                runOnIo { PostUserEventsLambda(this, body)() }.onFailure { e ->
                    error(logger, "GartelorLink.Tracking", "Failed to send chunk of ${chunk.size} event(s): $e")
                    return
                }
                debug(logger, "GartelorLink.Tracking", "Successfully sent ${chunk.size} event(s)")

                // On success, delete exactly the events we sent in this chunk under the storage lock.
                val chunkIds = chunk.map { it.id }.toSet()
                // Removes events by id rather than the first N, so events that track() appended
                // since the snapshot survive.
                storage.update { queue ->
                    val remainingEvents = queue.events.filter { it.id !in chunkIds }
                    queue.copy(events = remainingEvents)
                }
            }
        } finally {
            // Runs on every exit path (empty queue, failed chunk, exception), so a later flush can
            // take the lock.
            flushMutex.unlock()
        }
    }

    /**
     * Tracks a new event by adding it to the persistent queue.
     *
     * The process is as follows:
     *  1. Give the event a new unique ID and the current time
     *  2. Atomically append it to the storage queue using a transactional update, dropping the
     *     oldest event when the queue holds 500
     *  3. Log the event details for debugging purposes
     *  4. If the updated queue size has reached the batch size limit,
     *     immediately trigger a flush
     *
     * @param event The name of the event
     * @param params JSON object containing event-specific data
     */
    suspend fun track(event: String, params: JsonObject) {
        // Only the enqueue is guarded here. A failure logs and drops this event without flushing.
        val newSize = try {
            val updated = storage.update(TrackingEventAppender(this, event, params))
            updated.events.size
        } catch (e: CancellationException) {
            // Rethrown so cancellation of the caller is not swallowed as an enqueue failure.
            throw e
        } catch (e: Exception) {
            error(logger, "GartelorLink.Tracking", "Failed to enqueue event $event: $e")
            return
        }
        verbose(logger, "GartelorLink.Tracking", "Event added: $event, payload=$params")
        // Threshold is fixed at 30. While sends keep failing, the queue stays at 30 or more, so
        // every later track() tries another flush.
        if (newSize >= 30) {
            debug(logger, "GartelorLink.Tracking", "Batch size threshold reached (${newSize} >= 30), triggering send")
            // Runs in the caller's coroutine, so track() suspends until every chunk is sent or one
            // fails.
            flush("batch_size")
        }
    }

    /**
     * Starts the periodic sending loop that automatically flushes events
     * at regular intervals.
     *
     * This method is idempotent - if the timer is already running,
     * it returns without creating a new job.
     *
     * The timer continues running in the background until
     * [stopPeriodicSending] is called.
     */
    suspend fun startPeriodicSending() = periodicMutex.withLock {
        // True when there is no job yet or the previous one has completed or been cancelled.
        if (periodicJob?.isActive != true) {
            info(logger, "GartelorLink.Tracking", "Periodic event sending started")
            periodicJob = scope.launch {
                while (kotlinx.coroutines.currentCoroutineContext().isActive) {
                    // The first flush happens one full interval after start, not immediately.
                    delay(strategyResolver.sendIntervalMs)
                    flush("periodic_timer")
                }
            }
        }
    }

    /**
     * Stops the periodic sending timer if it is currently active.
     *
     * This method cancels the timer job and resets the timer reference,
     * but does not flush any pending events in the queue.
     */
    suspend fun stopPeriodicSending() = periodicMutex.withLock {
        info(logger, "GartelorLink.Tracking", "Periodic event sending stopped")
        // cancel() does not wait for the loop to end, and no final flush is done.
        periodicJob?.cancel()
        periodicJob = null
    }

}
