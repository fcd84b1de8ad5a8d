package com.syretix.gdk.client.worker.db.model

import com.syretix.gdk.db.SQLColumn
import com.syretix.gdk.db.SQLModel

@SQLModel(tableName = "worker_items")
data class WorkerItemModel(
    @SQLColumn(name = "id", isPrimary = true)
    override val id: String,
    @SQLColumn(name = "tag")
    val tag: Int, // Worker tag
    @SQLColumn(name = "taskName")
    override val taskName: String, // Task name
    @SQLColumn(name = "at")
    override val at: Long, //Timestamp when the task will run
    @SQLColumn(name = "timestamp")
    override val timestamp: Long, // Task creation timestamp
    @SQLColumn(name = "data")
    override val data: String // Task data as JSON
) : WorkerItem() {
    /**
     * Keeps id, tag, data and creation timestamp and moves only the run time, so the item can be
     * added again once poll has removed its row.
     */
    override fun retry(at: Long) = copy(at = at)
}
