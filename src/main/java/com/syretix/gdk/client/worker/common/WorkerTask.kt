package com.syretix.gdk.client.worker.common

interface WorkerTask<T> {

    /**
     * A failed result makes the worker queue the item again.
     */
    suspend fun execute(item: T): Result<T>
}
