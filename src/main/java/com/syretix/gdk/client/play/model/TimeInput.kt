package com.syretix.gdk.client.play.model

/**
 * One stretch of play of the app packageName, from startTime to endTime.
 */
data class TimeInput(val packageName: String, val startTime: Long, val endTime: Long)
