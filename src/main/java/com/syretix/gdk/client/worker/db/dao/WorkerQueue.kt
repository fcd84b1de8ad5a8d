/*
 * Contract for a queue of worker items that stores, inspects, removes, clears and builds items.
 */
package com.syretix.gdk.client.worker.db.dao

import com.syretix.gdk.client.worker.db.model.WorkerItem
import com.syretix.gdk.utils.Time

interface WorkerQueue<I: WorkerItem> {

    fun add(item: I): Boolean

    fun addAll(items: List<I>): Boolean

    fun peek(): I?

    fun poll(): I?

    fun pollAll(count: Int): List<I>

    fun clear()

    /**
     * at defaults to the time of the call.
     */
    fun <T : Any> createItem(taskName: String, data: T, at: Long = Time.nowMillis()): WorkerItem
}
