/*
 * Keeps one tag's worker items in the model's table and serves them earliest at first. peek reads
 * without removing anything or checking due time, while poll and pollAll take only rows already
 * due and delete them inside one helper transaction. Every query filters by tag, so queues with
 * different tags share the table apart.
 */
package com.syretix.gdk.client.worker.db.dao

import com.syretix.gdk.client.utils.IDGenerator
import com.syretix.gdk.client.utils.json.JsonConverter
import com.syretix.gdk.client.worker.db.model.WorkerItem
import com.syretix.gdk.client.worker.db.model.WorkerItemModel
import com.syretix.gdk.db.SQLDatabaseHelper
import com.syretix.gdk.db.SQLModel
import com.syretix.gdk.utils.Time

internal class WorkerQueueImpl(private val tag: Int,
                               private val helper: SQLDatabaseHelper) : WorkerQueue<WorkerItemModel> {

    private val model = WorkerItemModel::class.java.getAnnotation(SQLModel::class.java)!!

    override fun add(item: WorkerItemModel): Boolean {
        val db = helper.writableDatabase
        val result = db.insert(
            model.tableName,
            null,
            helper.helper.ContentValue(item, WorkerItemModel::class.java)
        )

        // insert returns -1 on failure, so any positive row id counts as added.
        return result > 0
    }

    /**
     * Ignores due time: with only an item at 200 and now at 150, peek returns it while poll
     * returns null.
     */
    override fun peek(): WorkerItemModel? {
        val query = """
                SELECT * FROM ${model.tableName}
                WHERE tag = ?
                ORDER BY at ASC LIMIT 1
            """.trimIndent()
        val cursor = helper.readableDatabase.rawQuery(query, arrayOf("$tag"))
        return try {
            if (cursor.moveToNext()) helper.helper.getCursorObject(
                cursor, WorkerItemModel::class.java
            ) else null
        } finally {
            cursor.close()
        }
    }

    override fun poll(): WorkerItemModel? {
        val now = Time.nowMillis()
        return try {
            helper.beginTransaction()
            val query = """
                    SELECT * FROM ${model.tableName}
                    WHERE at <= $now AND tag = ?
                    ORDER BY at ASC LIMIT 1
                """.trimIndent()
            val cursor = helper.readableDatabase.rawQuery(
                query, arrayOf("$tag")
            )
            val item: WorkerItemModel? = try {
                if (cursor.moveToNext()) helper.helper.getCursorObject(
                    cursor, WorkerItemModel::class.java
                ) else null
            } finally {
                cursor.close()
            }
            if (item != null) {
                // Deleted by id inside the transaction begun above, so the read and the delete
                // commit together; an empty read deletes nothing.
                helper.delete(model.tableName, "id = ?", arrayOf(item.id))
            }
            helper.setTransactionSuccessful()
            item
        } finally {
            helper.endTransaction()
        }
    }

    /**
     * Stops at the first failed insert and keeps earlier ones: if the second of three fails, the
     * first stays stored, the third is never tried, and false is returned.
     */
    override fun addAll(items: List<WorkerItemModel>): Boolean {
        for (item in items) {
            if (!add(item)) return false
        }
        return true
    }

    /**
     * Removes only this tag's rows from the shared table.
     */
    override fun clear() {
        helper.execQuery(
            """
            DELETE FROM ${model.tableName} WHERE tag = ?
        """.trimIndent(), arrayOf("$tag")
        )
    }

    /**
     * Builds an item without storing it: a fresh id, this queue's tag, the creation time as
     * timestamp and data as a JSON string, with at deciding when poll may return it.
     */
    override fun <T : Any> createItem(taskName: String, data: T, at: Long): WorkerItem {
        return WorkerItemModel(
            id = IDGenerator.new(),
            tag = tag,
            taskName = taskName,
            at = at,
            timestamp = Time.nowMillis(),
            data = JsonConverter.toJsonElement(data).toString()
        )
    }

    /**
     * With eight items due and count 5, the five with the smallest at are returned and deleted,
     * and the other three stay.
     */
    override fun pollAll(count: Int): List<WorkerItemModel> {
        var result: List<WorkerItemModel> = emptyList()
        val now = Time.nowMillis()
        try {
            helper.beginTransaction()
            val query = """
                    SELECT * FROM ${model.tableName}
                    WHERE at <= $now AND tag = ?
                    ORDER BY at ASC LIMIT $count
                """.trimIndent()
            val items = mutableListOf<WorkerItemModel>()
            val cursor = helper.readableDatabase.rawQuery(
                query, arrayOf("$tag")
            )
            while (cursor.moveToNext()) {
                items.add(
                    helper.helper.getCursorObject(
                        cursor, WorkerItemModel::class.java
                    )
                )
            }
            cursor.close()
            // If nothing is due there is no delete and an empty list comes back; otherwise the ids
            // are quoted into one IN list.
            if (items.isNotEmpty()) {
                helper.execQuery(
                    """
                    DELETE FROM ${model.tableName}
                    WHERE id IN (${items.joinToString(",") { "'${it.id}'" }})
                """.trimIndent()
                )
            }
            result = items
            helper.setTransactionSuccessful()
        } finally {
            helper.endTransaction()
        }
        return result
    }

}
