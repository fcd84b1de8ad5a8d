/*
 * Declares the annotated database db_gdk at version 5 holding UserSequenceModel, with one SQL
 * migration per version step, and hands out user sequence DAOs bound to itself.
 */
package com.syretix.gdk.client.db

import android.content.Context
import com.syretix.gdk.client.db.model.UserSequenceModel
import com.syretix.gdk.db.Migration
import com.syretix.gdk.db.SQLDatabase
import com.syretix.gdk.db.SQLDatabaseHelper

@SQLDatabase(
    name = "db_gdk",
    version = 5,
    models = [ UserSequenceModel::class ],
    migrations = [
        Migration(from = 1, sql = GDKDatabase.MIGRATION_1_2, to = 2),
        Migration(from = 2, sql = GDKDatabase.MIGRATION_2_3, to = 3),
        Migration(from = 3, sql = GDKDatabase.MIGRATION_3_4, to = 4),
        Migration(from = 4, sql = GDKDatabase.MIGRATION_4_5, to = 5),
    ]
)
class GDKDatabase(context: Context) : SQLDatabaseHelper(context) {

    fun getUserSequenceDao(): UserSequenceDao {
        // Each call wraps this helper in a new DAO instance.
        return UserSequenceDaoImpl(this)
    }

    companion object {
        const val MIGRATION_1_2 = """
            ALTER TABLE messages ADD COLUMN level INTEGER DEFAULT 0
        """

        /**
         * The columns match UserSequenceModel's userId and seq fields, with userId as the key.
         */
        const val MIGRATION_2_3 = """
            CREATE TABLE user_sequences (
                userId TEXT PRIMARY KEY,
                seq INTEGER NOT NULL
            )
        """

        const val MIGRATION_3_4 = """
            ALTER TABLE messages ADD COLUMN name TEXT DEFAULT ''
        """

        /**
         * Removes the messages table that steps 1→2 and 3→4 altered.
         */
        const val MIGRATION_4_5 = """
            DROP TABLE messages
        """
    }
}
