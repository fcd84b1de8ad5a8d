package com.syretix.gdk.net.base.http.interceptor

import com.syretix.gdk.net.base.http.data.HttpRequest
import com.syretix.gdk.utils.Logger

/**
 * Interceptor that logs request information and the request duration.
 * This can be useful for debugging network requests.
 */
internal class LoggingInterceptor : Interceptor {
    
    override suspend fun intercept(chain: Interceptor.Chain): Any? {
        val request = chain.request()
        
        // Record start time
        val startTime = System.currentTimeMillis()
        
        // Proceed with the request
        val response = chain.proceed(request)
        
        // Calculate request duration
        val endTime = System.currentTimeMillis()
        // Measured after proceed returns, so the time includes later interceptors and the engine;
        // if proceed throws, nothing is logged.
        val duration = endTime - startTime
        
        // Log request information
        Logger.d(tag = "LoggingInterceptor", message = "Request: ${request.url}")
        request.headers.forEach { (key, value) ->
            Logger.d(tag = "LoggingInterceptor", message = "Header: $key: $value")
        }
        // A null body, or a null contentBody(), logs no body line.
        request.body?.contentBody()?.let { body ->
            Logger.d(tag = "LoggingInterceptor", message = "Request body: ${String(body)}")
        }
        
        // Log request duration
        Logger.d(tag = "LoggingInterceptor", message = "Request took $duration ms")
        
        return response
    }
}
