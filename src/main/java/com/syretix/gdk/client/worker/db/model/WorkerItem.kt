package com.syretix.gdk.client.worker.db.model

abstract class WorkerItem {

    abstract val id: String

    abstract val taskName: String

    abstract val timestamp: Long

    abstract val data: String

    abstract val at: Long

    /**
     * Returns a non-null WorkerItem built for the retry time [at].
     */
    abstract fun retry(at: Long): WorkerItem
}
