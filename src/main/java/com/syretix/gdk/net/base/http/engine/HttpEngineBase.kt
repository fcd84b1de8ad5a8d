package com.syretix.gdk.net.base.http.engine

import com.syretix.gdk.net.base.http.data.HttpRequest

/**
 * Abstract base class for HTTP engines that implements common functionality.
 * This class provides a foundation for specific HTTP engine implementations.
 *
 * @property engineName The name of the engine
 */
internal abstract class HttpEngineBase(
        private val engineName: String
) : HttpEngine {
    
    /**
     * This method should be implemented by subclasses to handle the actual
     * execution of the request using the specific engine implementation.
     *
     * @param request The HttpRequest to execute
     * @return The result of the request execution
     */
    abstract override suspend fun execute(request: HttpRequest): Any?
}
