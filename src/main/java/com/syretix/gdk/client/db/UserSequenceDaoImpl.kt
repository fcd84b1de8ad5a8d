/*
 * Issues increasing sequence numbers per user, kept in the user_sequences table. getNextSequence
 * reads the user's row, adds one, then updates that row or inserts a first one, all between
 * beginTransaction and endTransaction on the shared helper. It reports the new value, or any
 * caught exception, as a Result.
 */
package com.syretix.gdk.client.db

import com.syretix.gdk.client.db.model.UserSequenceModel
import com.syretix.gdk.db.SQLDatabaseHelper
import com.syretix.gdk.db.SQLModel

class UserSequenceDaoImpl(
    private val helper: SQLDatabaseHelper
) : UserSequenceDao {

    /**
     * The table name comes from UserSequenceModel's SQLModel annotation, and !! throws at
     * construction if the annotation is absent.
     */
    private val model : SQLModel = UserSequenceModel::class.java.getAnnotation(SQLModel::class.java)!!

    override fun clearAll(): Boolean {
        return helper.delete(model.tableName, "", emptyArray())
    }

    override fun getNextSequence(userId: String?): Result<Long> {
        return try {
            if (userId == null) throw IllegalArgumentException("userId is null")
            helper.beginTransaction()
            val query = """
                    SELECT * FROM ${model.tableName} WHERE
                    userId = ? LIMIT 1
                """.trimIndent()
            val cursor = helper.readableDatabase.rawQuery(
                query,
                arrayOf(
                    userId
                ))
            val current = try {
                if (cursor.moveToNext()) {
                    helper.helper.getCursorObject(cursor, UserSequenceModel::class.java)
                } else {
                    null
                }
            } finally {
                // The cursor is closed even if mapping the row throws.
                cursor.close()
            }
            // A missing row counts as 0, so a new user gets 1, and a stored seq of 4 yields 5.
            val result = (current?.seq ?: 0L) + 1L

            //check if is update or insert
            if (current != null) {
                val newObj = current.copy(seq = result)
                val values = helper.helper.ContentValue(newObj, UserSequenceModel::class.java)
                val rowId = helper.writableDatabase.update(
                    model.tableName,
                    values,
                    "userId = ?", arrayOf(userId)
                )
                // The transaction is marked successful only when at least one row changed.
                if (rowId > 0) helper.setTransactionSuccessful()
            } else {
                val first  = UserSequenceModel(
                    userId = userId,
                    seq = result
                )
                //insert first sequence of this user
                val rowId = helper.writableDatabase.insert(
                    model.tableName,
                    null, helper.helper.ContentValue(
                        first,
                        UserSequenceModel::class.java
                    )
                )
                // insert yields -1 on failure, so only a positive row id marks success.
                if (rowId > 0) {
                    helper.setTransactionSuccessful()
                }
            }
            Result.success(result)
        } catch (e: Exception) {
            Result.failure(e)
        } finally {
            // Runs on every exit, whether by success or by exception.
            helper.endTransaction()
        }
    }
}
