package com.syretix.gdk.utils

/**
 * The clock that the GDK's timestamps and schedules read.
 */
object Time {
    fun nowMillis(): Long = System.currentTimeMillis()
}
