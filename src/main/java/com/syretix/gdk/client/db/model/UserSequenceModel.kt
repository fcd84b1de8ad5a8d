package com.syretix.gdk.client.db.model

import com.syretix.gdk.db.SQLColumn
import com.syretix.gdk.db.SQLModel

/**
 * Armazena o contador de sequência separado por userId.
 */
@SQLModel(tableName = "user_sequences")
data class UserSequenceModel(
    @SQLColumn(isPrimary = true, name = "userId") val userId: String,
    @SQLColumn(name = "seq") val seq: Long
)
