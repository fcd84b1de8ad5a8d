package com.syretix.gdk.net.base.http.engine

/**
 * Base of an engine's settings, which an HttpClient's engine block changes.
 */
open class HttpEngineConfiguration
