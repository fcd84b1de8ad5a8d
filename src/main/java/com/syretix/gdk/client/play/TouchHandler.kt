package com.syretix.gdk.client.play

import com.syretix.gdk.client.play.model.TouchInput

/**
 * Holds the touches until the next play payload takes them.
 */
object TouchHandler {
    private val touches = mutableListOf<TouchInput>()

    fun addTouch(touch: TouchInput) = synchronized(touches) { touches.add(touch) }

    internal fun drain(): List<TouchInput> = synchronized(touches) { touches.toList().also { touches.clear() } }
}
