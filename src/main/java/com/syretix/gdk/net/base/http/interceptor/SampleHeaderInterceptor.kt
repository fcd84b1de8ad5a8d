package com.syretix.gdk.net.base.http.interceptor

import com.syretix.gdk.net.base.http.data.HttpRequest

/**
 * Sample interceptor that adds the X-Sample-Header header with the value "Sample".
 * This is an example of how custom interceptors can be created to modify requests.
 */
class SampleHeaderInterceptor : Interceptor {
    override suspend fun intercept(chain: Interceptor.Chain): Any? {
        val request = chain.request()
        
        // The new request goes on through proceed, so only interceptors after this one see the
        // header.
        val newRequest = HttpRequest.Builder {
            headers = headers + ("X-Sample-Header" to "Sample")
        }.build(request)
        
        return chain.proceed(newRequest)
    }
}
