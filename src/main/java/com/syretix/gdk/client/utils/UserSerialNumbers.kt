/*
 * Pairs the current user ID with the next sequence number from UserSequenceDao. When the lookup
 * fails, it logs a warning and returns null.
 */
package com.syretix.gdk.client.utils

import com.syretix.gdk.client.db.UserSequenceDao
import com.syretix.gdk.client.manager.UserInfoManager
import com.syretix.gdk.client.model.UserSerialNumber
import com.syretix.gdk.client.utils.logger.GDKLogger

class UserSerialNumbers internal constructor(
    private val userInfoManager: UserInfoManager,
    private val userSequenceDao: UserSequenceDao
) {
    fun getSerialNumber(): UserSerialNumber? {
        val userId = userInfoManager.getUserId()
        val sequence = userSequenceDao.getNextSequence(userId)
            .onFailure { GDKLogger.w("GDK", "failed to get user sequence: ${it.message}") }
            .getOrNull()

        // Only a successful sequence lookup produces a UserSerialNumber.
        return sequence?.let { UserSerialNumber(userId!!, it) }
    }
}
