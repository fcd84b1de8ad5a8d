package com.syretix.gdk.net.http

import com.syretix.gdk.net.base.http.engine.HttpEngineConfiguration

/**
 * Timeouts of the GDK engine's connections, in milliseconds.
 */
class GDKHttpConfig : HttpEngineConfiguration() {
    var readTimeout: Int = 30_000
    var connectTimeout: Int = 30_000
}
