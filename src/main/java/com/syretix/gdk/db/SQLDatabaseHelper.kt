/*
 * Base for database classes whose subclass carries an SQLDatabase annotation. Construction fetches
 * the shared DatabaseHelper, and each call reaches the database through it. Writes turn models
 * into values with ContentValue, and reads build models with getCursorObject.
 */
package com.syretix.gdk.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import kotlin.text.trimIndent

abstract class SQLDatabaseHelper(context: Context) {
    @JvmField
    val helper: DatabaseHelper
    val readableDatabase: SQLiteDatabase get() = helper.readableDatabase
    val writableDatabase: SQLiteDatabase get() = helper.writableDatabase

    /**
     * javaClass is the runtime subclass, so the concrete class must carry the annotation or
     * construction throws.
     */
    init {
        val dbAnnotation = javaClass.getAnnotation(SQLDatabase::class.java)
            ?: throw IllegalStateException("SQLDatabase annotation not found")
        helper = DatabaseHelper.getInstance(context, dbAnnotation)
    }

    fun beginTransaction() {
        writableDatabase.beginTransaction()
    }

    fun setTransactionSuccessful() {
        writableDatabase.setTransactionSuccessful()
    }

    /**
     * The inTransaction check means a call with no open transaction does nothing.
     */
    fun endTransaction() {
        if (writableDatabase.inTransaction())
            writableDatabase.endTransaction()
    }

    /**
     * insert gives -1 on failure, so true means a row id above zero; T needs an SQLModel
     * annotation or !! throws.
     */
    inline fun <reified T : Any> insert(o: T) = writableDatabase.insert(
        T::class.java.getAnnotation(SQLModel::class.java)!!.tableName,
        null,
        helper.ContentValue(o, T::class.java)
    ) > 0

    inline fun <reified T : Any> update(o: T, whereClause: String, whereArguments: Array<String>) =
        writableDatabase.update(
            T::class.java.getAnnotation(SQLModel::class.java)!!.tableName,
            helper.ContentValue(o, T::class.java),
            whereClause,
            whereArguments
        ) > 0

    fun delete(tableName: String, whereClause: String, whereArguments: Array<String>) =
        writableDatabase.delete(tableName, whereClause, whereArguments) > 0

    inline fun <reified T : Any> queryMultiple(
        sql: String,
        queryArguments: Array<String> = emptyArray()
    ) = mutableListOf<T>().apply {
        readableDatabase.rawQuery(sql.trimIndent(), queryArguments).use {
            // Each row is built through T's single constructor, and use closes the cursor even if
            // mapping throws.
            while (it.moveToNext()) add(helper.getCursorObject(it, T::class.java))
        }
    }

    inline fun <reified T : Any> querySingle(sql: String, queryArguments: Array<String> = emptyArray()) =
        readableDatabase.rawQuery(sql.trimIndent(), queryArguments).use {
            if (it.moveToNext()) helper.getCursorObject(it, T::class.java) else null
        }

    /**
     * Always returns true, so SQL errors show up only as exceptions.
     */
    fun execQuery(sql: String, queryArguments: Array<String> = emptyArray()): Boolean {
        readableDatabase.execSQL(sql.trimIndent(), queryArguments)
        return true
    }

    /**
     * Values are written into the SQL text rather than bound; with keys id and name the update
     * reads id=excluded.id,name=excluded.name, and the conflict target is the first primary
     * column.
     */
    fun <T> upsert(o: T, clazz: Class<T>): Boolean {
        val tableName = clazz.getAnnotation(SQLModel::class.java)?.tableName
        val primaryKey = helper.getColumnInfo(clazz).find { it.annotation.isPrimary }
            ?: throw IllegalStateException("Primary key not found")
        val values = helper.ContentValue(o, clazz)
        val keys = values.keySet().joinToString(",")
        val valueSetString = values.valueSet().map { it.value }.escapeValues()
        val updateExpression = values.keySet().joinToString(",") { "$it=excluded.$it" }
        val query = """
            INSERT INTO $tableName ($keys) VALUES ($valueSetString)
            ON CONFLICT(${primaryKey.annotation.name}) DO UPDATE SET $updateExpression
            """.trimIndent()
        writableDatabase.execSQL(query)
        return true
    }

}
