package com.syretix.gdk.net.base.http.interceptor

import com.syretix.gdk.net.base.http.data.HttpRequest

/**
 * Interceptor that adds a user agent header to all requests.
 * The user agent header is set to "GDK-Net/1.0".
 */
class UserAgentInterceptor : Interceptor {
    
    override suspend fun intercept(chain: Interceptor.Chain): Any? {
        // Get the original request
        val request = chain.request()
        
        // Create a new request with the user agent header
        val newRequest = HttpRequest.Builder {
            // Only interceptors placed after this one receive this request through proceed and see
            // the User-Agent header.
            headers = headers + ("User-Agent" to "GDK-Net/1.0")
        }.build(request)
        
        // Proceed with the new request
        return chain.proceed(newRequest)
    }
}
