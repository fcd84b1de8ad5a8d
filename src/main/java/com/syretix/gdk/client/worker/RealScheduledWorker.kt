/*
 * Runs queued, timed work items one at a time. start() launches a loop that waits for the queue
 * head to fall due, polls an item and passes its data to the WorkerTask registered under the
 * item's name. An item with no registered task, or whose task returns a failure, is re-added
 * retryDelayMillis later. The loop runs while isAlive is set.
 */
package com.syretix.gdk.client.worker

import com.syretix.gdk.client.utils.json.JsonConverter
import com.syretix.gdk.client.worker.common.WorkerTask
import com.syretix.gdk.client.worker.db.dao.WorkerQueue
import com.syretix.gdk.client.worker.db.model.WorkerItem
import com.syretix.gdk.utils.Logger
import com.syretix.gdk.utils.Time
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RealScheduledWorker(
    executor: Executor,
    private val queue: WorkerQueue<WorkerItem>,
    internal val precisionMillis: Long,
    private val retryDelayMillis: Long,
) : ScheduledWorker, CoroutineScope {
    override val coroutineContext: CoroutineContext = executor.asCoroutineDispatcher()
    /**
     * getAndSet in start() lets only the first of several start calls launch a loop.
     */
    private var isAlive = AtomicBoolean(false)
    private var waitJob: Job? = null
    /**
     * Keyed by task name, so registering a name again replaces the earlier task.
     */
    private val tasks = ConcurrentHashMap<String, WorkerTaskInfo<Any>>()

    /**
     * True from start() until stop().
     */
    val isActive: Boolean get() = isAlive.get()

    private data class WorkerTaskInfo<T>(
        val taskName: String,
        val clazz: Class<T>,
        val task: WorkerTask<T>,
    )

    private suspend fun run() {
        val item = queue.poll() ?: return

        // The item is already polled, so one with no registered task yet is re-queued like a
        // failure.
        val task = tasks[item.taskName] ?: run {
            queue.add(item.retry(Time.nowMillis() + retryDelayMillis))
            return
        }

        // The stored data is rebuilt as the registered class through a JSON element.
        val json = JsonConverter.toJsonElement(item.data)
        val data = JsonConverter.toObject(json, task.clazz)

        val result = task.task.execute(data)
        result.onFailure {
            Logger.e("GDK", "task failed: ${it.message}")
            queue.add(item.retry(Time.nowMillis() + retryDelayMillis))
        }
    }

    private suspend fun wait() {
        val item = queue.peek()
        if (item != null) {
            // Sleeps until the head item is due, e.g. at = now + 500 waits 500 ms; an overdue item
            // gives a zero or negative delay, which returns at once.
            delay(item.at - Time.nowMillis())
        } else {
            delay(precisionMillis)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> registerTask(taskName: String, clazz: Class<T>, task: WorkerTask<T>) {
        // The cast holds because run converts data to clazz before execute sees it.
        tasks[taskName] = WorkerTaskInfo(taskName, clazz, task) as WorkerTaskInfo<Any>
    }

    override fun <T : Any> schedule(taskName: String, data: T, at: Long): Boolean {
        val item = queue.createItem(taskName, data, at)
        return queue.add(item)
    }

    override fun start() {
        if (isAlive.getAndSet(true)) return

        // Dispatchers.IO replaces the executor's dispatcher for this loop.
        launch(SupervisorJob() + Dispatchers.IO) {
            while (isAlive.get()) {
                try {
                    waitJob = launch {
                        try {
                            wait()
                            run()
                        } catch (e: Throwable) {
                            Logger.e("GDK", "ScheduledWorker failed: ${e.message}")
                            // Waiting after a throw keeps a repeatedly failing cycle from
                            // spinning.
                            delay(precisionMillis)
                        }
                    }
                    waitJob!!.join()
                } catch (e: Throwable) {
                    // A failure of the loop itself stops the worker
                    isAlive.set(false)
                }
            }
            isAlive.set(false)
        }
    }

    override fun stop() {
        // The loop sees the cleared flag only after the current wait-and-run cycle ends.
        isAlive.set(false)
    }
}
