package com.syretix.gdk.client.db

interface UserSequenceDao {
    fun clearAll(): Boolean

    /**
     * The user's next sequence number, stored before it is returned.
     */
    fun getNextSequence(userId: String?): Result<Long>
}
