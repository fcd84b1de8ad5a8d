package com.syretix.gdk.client.worker

import com.syretix.gdk.client.utils.json.JsonConverter
import com.syretix.gdk.client.worker.common.WorkerTask
import com.syretix.gdk.client.worker.db.dao.WorkerQueue
import com.syretix.gdk.client.worker.db.model.WorkerItem
import com.syretix.gdk.utils.Logger
import com.syretix.gdk.utils.Time

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor

import kotlin.random.Random

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

/**
 * Real implementation of the IntervalWorker.
 *
 * @property executor executor.
 * @property queue queue object.
 * @property intervalMillis polling interval in milliseconds.
 * @property maxSize maximum amount of tasks to be pulled.
 * @property maxRetryMillis maximum retry time in milliseconds.
 */
internal class RealIntervalWorker(
    executor: Executor,
    private val queue: WorkerQueue<WorkerItem>,
    private val intervalMillis: Long,
    private val maxSize: Int,
    private val maxRetryMillis: Long
) : IntervalWorker, CoroutineScope {

    override val coroutineContext: CoroutineDispatcher = executor.asCoroutineDispatcher()

    private val tasks = ConcurrentHashMap<String, WorkerTaskInfo<Any?>>()
    private var timer: Timer? = null

    /**
     * True from start() until stop().
     */
    val isActive: Boolean get() = timer != null

    /**
     * Internal worker task information data class.
     *
     * @param T the type of items to be handled.
     * @property taskName task identifier.
     * @property clazz reference to item class type.
     * @property task worker task.
     */
    private data class WorkerTaskInfo<T>(
        val taskName: String,
        val clazz: Class<T>,
        val task: WorkerTask<List<T>>
    )

    /**
     * One pass takes up to maxSize items, groups them by task name and runs each group's task once
     * with the whole list.
     */
    private suspend fun run() {
        // poll worker items
        val items = queue.pollAll(maxSize)

        // group items per task
        val groups = mutableMapOf<String, MutableList<WorkerItem>>()
        items.forEach {
            groups.getOrPut(it.taskName) { mutableListOf() }.add(it)
        }

        // execute task or requeue items; a task not registered yet, or data or a task that throws,
        // fails only its own group
        groups.forEach { (taskName, groupItems) ->
            runCatching {
                val info = tasks.getValue(taskName)
                val data = groupItems.map {
                    JsonConverter.toObject(
                        json = JsonConverter.toJsonElement(it.data),
                        type = info.clazz
                    )
                }
                info.task.execute(data).getOrThrow()
            }.onFailure { t ->
                Logger.e("GDK", "IntervalWorker task failed: ${t.message}")
                // requeue with a random delay of up to maxRetryMillis
                queue.addAll(
                    items = groupItems.map {
                        // Only the failing group is requeued, each item due a random [0,
                        // maxRetryMillis) later; maxRetryMillis must be positive or nextLong
                        // throws.
                        it.retry(
                            at = Time.nowMillis() + Random.nextLong(maxRetryMillis)
                        )
                    }
                )
            }
        }
    }

    override fun <T : Any> add(taskName: String, data: T) {
        val item = queue.createItem(
            taskName = taskName,
            data = data
        )
        queue.add(item)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> registerTask(
        taskName: String,
        clazz: Class<T>,
        task: WorkerTask<List<T>>
    ) {
        // Unchecked because of erasure; clazz keeps the runtime type. The same name replaces an
        // earlier registration.
        tasks[taskName] = WorkerTaskInfo(
            taskName = taskName,
            clazz = clazz,
            task = task
        ) as WorkerTaskInfo<Any?>
    }

    override fun start() {
        // A second start keeps the running timer.
        if (timer != null) {
            return
        }

        // Daemon timer: the first tick runs at once, then every intervalMillis, which must be
        // positive.
        timer = Timer(true).also {
            it.schedule(object : TimerTask() {
                override fun run() {
                    // Dispatchers.IO overrides the executor dispatcher; a fresh SupervisorJob per
                    // tick lets a slow pass overlap the next.
                    launch(SupervisorJob() + Dispatchers.IO) {
                        try {
                            this@RealIntervalWorker.run()
                        } catch (t: Throwable) {
                            Logger.e("GDK", "IntervalWorker failed: ${t.message}")
                        }
                    }
                }
            }, 0, intervalMillis)
        }
    }

    override fun stop() {
        // Passes already launched keep running; only later ticks stop.
        timer?.cancel()
        timer = null
    }
}
