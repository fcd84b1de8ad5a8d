package com.syretix.gdk.client.play.model

import com.syretix.gdk.client.utils.model.Vector

/**
 * A touch at position, at time (ms).
 */
data class TouchInput(val time: Long, val position: Vector)
