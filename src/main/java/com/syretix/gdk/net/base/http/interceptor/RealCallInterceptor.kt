package com.syretix.gdk.net.base.http.interceptor

import com.syretix.gdk.net.base.http.engine.HttpEngine

/**
 * Interceptor that executes the request using the HTTP engine.
 */
internal class RealCallInterceptor(
    private val engine: HttpEngine
) : Interceptor {
    
    /**
     * Ends the chain without calling proceed, so it must sit last in the list. It executes the
     * request that the interceptors before it handed on.
     */
    override suspend fun intercept(chain: Interceptor.Chain): Any? {
        // Execute the request using the engine
        return engine.execute(chain.request())
    }
}
