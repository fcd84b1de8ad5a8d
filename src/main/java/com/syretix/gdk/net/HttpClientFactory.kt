/*
 * Builds an HttpClient on the GDKHttp engine factory and registers the caller's interceptors in
 * list order.
 */
package com.syretix.gdk.net

import android.content.Context
import com.syretix.gdk.GDKENV
import com.syretix.gdk.net.base.http.HttpClient
import com.syretix.gdk.net.base.http.interceptor.Interceptor
import com.syretix.gdk.net.base.http.interceptor.LoggingInterceptor
import com.syretix.gdk.net.http.GDKHttp
import com.syretix.gdk.net.http.GDKHttpConfig

object HttpClientFactory {
    fun create(context: Context, interceptors: List<Interceptor>): HttpClient<GDKHttpConfig> {

        return HttpClient(GDKHttp) {
            interceptors.forEach { interceptor ->
                this.addInterceptor(interceptor)
            }
            if (GDKENV.BuildConfig.DEBUG) {
                // This is added as a network interceptor, so it comes after every caller
                // interceptor in the chain, and only in debug builds.
                addNetworkInterceptor(LoggingInterceptor())
            }
        }
    }
}
