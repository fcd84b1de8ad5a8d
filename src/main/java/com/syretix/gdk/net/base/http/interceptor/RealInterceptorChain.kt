package com.syretix.gdk.net.base.http.interceptor

import com.syretix.gdk.net.base.http.data.HttpRequest

/**
 * The real implementation of Interceptor.Chain that manages the interceptor chain.
 * This class is responsible for passing the request through all interceptors.
 */
internal class RealInterceptorChain(
    private val request: HttpRequest,
    private val index: Int = 0,
    private val interceptors: List<Interceptor> = emptyList()
) : Interceptor.Chain {
    
    /**
     * Keeps the same interceptor list; only the position and request change.
     */
    private fun copy(index: Int, request: HttpRequest) : Interceptor.Chain {
        return RealInterceptorChain(request, index, interceptors)
    }
    
    override fun request(): HttpRequest {
        return request
    }
    
    override suspend fun proceed(request: HttpRequest): Any? {
        // Call the next interceptor in the chain
        val next = copy(index + 1, request)
        // Each call moves one step along; proceeding past the last interceptor throws
        // IndexOutOfBoundsException.
        val interceptor = interceptors[index]
        return interceptor.intercept(next)
    }
}
