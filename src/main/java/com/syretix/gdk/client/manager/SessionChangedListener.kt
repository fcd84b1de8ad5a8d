package com.syretix.gdk.client.manager

/**
 * Told when the first activity starts and when the last one stops.
 */
interface SessionChangedListener {
    fun onSessionStart()
    fun onSessionEnd()
}
