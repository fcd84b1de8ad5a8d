/*
 * Maps annotated model classes to SQLite tables through reflection and keeps one cached helper per
 * database name. getColumnInfo reads the SQLColumn parameters of a class's only constructor, and
 * that list drives both table creation in onCreate and row reading in getCursorObject, so column
 * order follows constructor parameter order. ContentValue goes the other way and turns an object's
 * declared fields into values for writes. Any type missing from primitiveTypes fails with
 * IllegalStateException.
 */
package com.syretix.gdk.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.syretix.gdk.utils.Logger
import java.util.concurrent.ConcurrentHashMap
import kotlin.text.trimIndent

class DatabaseHelper private constructor(
    context: Context,
    private val dbAnnotation: SQLDatabase
) : SQLiteOpenHelper(context, dbAnnotation.name, null, dbAnnotation.version) {

    /**
     * Keys are Kotlin's primitive classes, so a non-null Int parameter (int) matches but a
     * nullable Int? (java.lang.Integer) does not and is rejected; Boolean maps to INTEGER.
     */
    private val primitiveTypes = mapOf(
        Int::class.java to COLUMN_INTEGER,
        Long::class.java to COLUMN_INTEGER,
        String::class.java to COLUMN_TEXT,
        Boolean::class.java to COLUMN_INTEGER,
        Float::class.java to COLUMN_REAL,
        Double::class.java to COLUMN_REAL
    )

    /**
     * The cursor must already sit on a row; each annotated column is looked up by name, which
     * throws if it is absent, and the values go to the constructor by position.
     */
    fun <T> getCursorObject(cursor: Cursor, clazz: Class<T>): T {
        val values = getColumnInfo(clazz).map {
            getCursorValue(cursor, cursor.getColumnIndexOrThrow(it.annotation.name), it.type)
        }
        return clazz.declaredConstructors.single().newInstance(*(values.toTypedArray())) as T
    }

    private fun getCursorValue(cursor: Cursor, index: Int, type: Class<*>): Any {
        val primitiveType = type.getPrimitiveType()
        return when (primitiveType) {
            Int::class.java -> cursor.getInt(index)
            Long::class.java -> cursor.getLong(index)
            String::class.java -> cursor.getString(index)
            // Only a stored 1 reads as true, so 0 or any other number gives false.
            Boolean::class.java -> cursor.getInt(index) == 1
            Float::class.java -> cursor.getFloat(index)
            Double::class.java -> cursor.getDouble(index)
            else -> throw IllegalStateException("Type converter not found for ${type.simpleName}")
        }
    }

    /**
     * Returns the class unchanged and exists only to throw before the when runs if the type has no
     * column mapping.
     */
    private fun Class<*>.getPrimitiveType(): Class<*> {
        if (this !in primitiveTypes.keys)
            throw IllegalStateException("Type converter not found for ${this.simpleName}")
        return this
    }

    data class ColumnInfo(
        val type: Class<*>,
        val annotation: SQLColumn
    )

    /**
     * Takes the first SQLColumn on each constructor parameter, and single() throws unless exactly
     * one constructor is declared; with three parameters of which two are annotated, 2 != 3 and it
     * throws.
     */
    internal fun getColumnInfo(clazz: Class<*>): List<ColumnInfo> {
        val columns = ArrayList<ColumnInfo>()
        val modelConstructor = clazz.declaredConstructors
            .single()
        val parametersCount = modelConstructor.parameterTypes.size
        for ((index, annotations) in modelConstructor.parameterAnnotations.withIndex()) {
            for (annotation in annotations) {
                if (annotation is SQLColumn) {
                    ColumnInfo(modelConstructor.parameterTypes[index], annotation).apply {
                        columns.add(this)
                    }

                    break
                }
            }
        }
        if (columns.size != parametersCount)
            throw IllegalStateException("SQLColumn annotation not found for all parameters")
        return columns
    }

    /**
     * Keys are Java field names, not SQLColumn names, and every declared field is included; null
     * values become explicit nulls.
     */
    fun <T> ContentValue(o: T, clazz: Class<T>): ContentValues {
        return ContentValues().apply {
            clazz.declaredFields.forEach { field ->
                field.isAccessible = true
                val fieldName = field.name
                val fieldValue = field.get(o)
                if (fieldValue == null) putNull(fieldName)
                else when (fieldValue) {
                    is Int -> put(fieldName, fieldValue)
                    is Long -> put(fieldName, fieldValue)
                    is String -> put(fieldName, fieldValue)
                    is Boolean -> put(fieldName, fieldValue)
                    is Float -> put(fieldName, fieldValue)
                    is Double -> put(fieldName, fieldValue)
                    else -> throw IllegalStateException("Unsupported type: ${field.type.simpleName}")
                }
            }
        }
    }

    val version: Int
        get() = dbAnnotation.version

    /**
     * Runs on each open, before create or upgrade, so every connection uses write-ahead logging.
     */
    override fun onConfigure(db: SQLiteDatabase) {
        super.onConfigure(db)
        db.enableWriteAheadLogging()
    }

    /**
     * An exception is logged and rethrown before setTransactionSuccessful, so endTransaction rolls
     * back and no table from this pass is kept.
     */
    override fun onCreate(db: SQLiteDatabase) {
        try {
            db.beginTransaction()
            for (cls in dbAnnotation.models) {
                var createSQL = StringBuilder()
                val model =
                    cls.java.getAnnotation(SQLModel::class.java) ?: throw IllegalStateException("SQLModel annotation not found")
                createSQL = createSQL.append("CREATE TABLE IF NOT EXISTS ${model.tableName} (")
                val keys = mutableListOf<String>()
                getColumnInfo(cls.java).forEach { column ->
                    val columnName = "`${column.annotation.name}`"
                    val columnType = primitiveTypes[column.type]
                        ?: throw IllegalStateException("Type converter not found for ${column.type.simpleName}")
                    val isAutoGenerate = column.annotation.autoIncrement
                    val isKey = column.annotation.isPrimary
                    // trimIndent drops each raw string's blank first and last lines, so every
                    // column appends as one line ending in a comma, such as `id` INTEGER PRIMARY
                    // KEY AUTOINCREMENT,.
                    if (isAutoGenerate && isKey) {
                        createSQL.append(
                            """
                    $columnName $columnType PRIMARY KEY AUTOINCREMENT,
                """.trimIndent()
                        )
                    } else if (isAutoGenerate) {
                        createSQL.append(
                            """
                    $columnName $columnType AUTOINCREMENT,
                """.trimIndent()
                        )
                    } else {
                        // Primary columns without autoIncrement form a table-level key, so columns
                        // a and b yield PRIMARY KEY (`a`,`b`),.
                        if (isKey) keys.add(columnName)

                        createSQL.append(
                            """
                    $columnName $columnType NOT NULL,
                """.trimIndent()
                        )
                    }
                }
                if (keys.isNotEmpty()) {
                    createSQL.append("PRIMARY KEY (${keys.joinToString(",")}),")
                }
                // Removes the comma left by the last column or key clause, so `name` TEXT NOT
                // NULL, ends as `name` TEXT NOT NULL);.
                createSQL.deleteCharAt(createSQL.length - 1)
                createSQL.append(");")
                Logger.d("GDK", "createSQL: $createSQL")
                db.execSQL(createSQL.toString())
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            Log.e("DatabaseHelper", "onCreate: ${e.message}")
            throw e
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Every migration within the step runs, in the order declared, so an upgrade from 1 to 3
     * runs 1→2 and then 2→3.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // A migration runs only when its from..to range lies inside oldVersion..newVersion;
        // upgrading 2 to 3 skips a 1→2 entry because 2 <= 1 fails.
        dbAnnotation.migrations.forEach {
            if (oldVersion <= it.from && it.to <= newVersion) {
                db.execSQL(it.sql)
            }
        }
    }

    companion object {
        private const val COLUMN_TEXT = "TEXT"
        private const val COLUMN_INTEGER = "INTEGER"
        private const val COLUMN_REAL = "REAL"
        private val instances = ConcurrentHashMap<String, DatabaseHelper>()
        /**
         * Locking the companion makes the version check, close and replacement one step, so a
         * helper is shared by every caller naming the same database.
         */
        fun getInstance(context: Context, dbAnnotation: SQLDatabase): DatabaseHelper =
            synchronized(this) {
                val name = dbAnnotation.name
                // A cached helper opened with another version is replaced
                instances[name]?.apply {
                    // dbAnnotation here is the parameter, since locals shadow the receiver's
                    // field, while version is the cached helper's.
                    if (dbAnnotation.version != version) {
                        close()
                        instances.remove(name)
                    }
                }
                instances.getOrPut(name) {
                    DatabaseHelper(context, dbAnnotation)
                }
            }
    }
}
