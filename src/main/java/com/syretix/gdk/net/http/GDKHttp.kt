/*
 * Builds engines: create makes a fresh GDKHttpConfig, runs the caller's configuration block on it,
 * then passes it to GDKHttpEngine.
 */
package com.syretix.gdk.net.http

import com.syretix.gdk.net.base.http.engine.HttpEngine
import com.syretix.gdk.net.base.http.engine.HttpEngineFactory

object GDKHttp : HttpEngineFactory<GDKHttpConfig> {

    override fun create(configuration: GDKHttpConfig.() -> Unit): HttpEngine {
        val conf = GDKHttpConfig()
        conf.configuration()
        return GDKHttpEngine(conf)
    }
}
