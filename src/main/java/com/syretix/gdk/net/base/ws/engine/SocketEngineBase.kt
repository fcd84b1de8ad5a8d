/*
 * Abstract SocketEngine base that only holds a private engine name.
 */
package com.syretix.gdk.net.base.ws.engine

abstract class SocketEngineBase(private val engineName: String) : SocketEngine
