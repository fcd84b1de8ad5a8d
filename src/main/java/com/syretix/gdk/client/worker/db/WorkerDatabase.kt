/*
 * Declares the db_worker database with WorkerItemModel as its model, and builds queues over this
 * helper, one for each tag.
 */
package com.syretix.gdk.client.worker.db

import android.content.Context
import com.syretix.gdk.client.worker.db.dao.WorkerQueue
import com.syretix.gdk.client.worker.db.dao.WorkerQueueImpl
import com.syretix.gdk.client.worker.db.model.WorkerItem
import com.syretix.gdk.client.worker.db.model.WorkerItemModel
import com.syretix.gdk.db.SQLDatabase
import com.syretix.gdk.db.SQLDatabaseHelper

@SQLDatabase(name = "db_worker", version = 1, models = [WorkerItemModel::class])
class WorkerDatabase(context: Context) : SQLDatabaseHelper(context) {

    /**
     * Unchecked cast: the queue is built for WorkerItemModel, not for any WorkerItem.
     */
    @Suppress("UNCHECKED_CAST")
    fun workerQueue(tag: Int): WorkerQueue<WorkerItem> = WorkerQueueImpl(tag, this) as WorkerQueue<WorkerItem>
}
