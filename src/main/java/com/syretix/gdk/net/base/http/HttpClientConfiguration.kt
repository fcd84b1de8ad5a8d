/*
 * Collects client settings before the client is built: two ordered interceptor lists and one
 * engine block. HttpClient reads them once per send, placing all interceptors before all network
 * interceptors.
 */
package com.syretix.gdk.net.base.http

import com.syretix.gdk.net.base.http.engine.HttpEngineConfiguration
import com.syretix.gdk.net.base.http.interceptor.Interceptor

class HttpClientConfiguration<T : HttpEngineConfiguration> {
    internal var engineConfig: T.() -> Unit = {}
    internal var interceptors = mutableListOf<Interceptor>()
    internal var networkInterceptors = mutableListOf<Interceptor>()
    /**
     * 拦截器
     * 拦截器的执行顺序为添加的顺序，第一个添加的拦截器会最先执行。
     * 拦截器的执行顺序为先执行拦截器，再执行网络拦截器。
     */
    fun addInterceptor(interceptor: Interceptor) {
        interceptors.add(interceptor)
    }

    /**
     * 网络拦截器
     * 网络拦截器的执行顺序为添加的顺序，第一个添加的网络拦截器会最先执行。
     * 网络拦截器的执行顺序为先执行拦截器，再执行网络拦截器。
     */
    fun addNetworkInterceptor(interceptor: Interceptor) {
        networkInterceptors.add(interceptor)
    }

    /**
     * 自定义引擎配置
     */
    fun engine(block: T.() -> Unit) {
        // This replaces any earlier block instead of combining with it, so only the last engine
        // call takes effect. The default block does nothing.
        engineConfig = block
    }
}
