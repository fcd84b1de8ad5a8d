/*
 * Sends an HttpRequest through an ordered chain of interceptors that ends at the engine, and wraps
 * the response or error in a Result. The top-level HttpClient function applies the configuration
 * lambda first, then creates the engine once from the collected engine block. Each send builds a
 * fresh list: regular interceptors, then network interceptors, then a RealCallInterceptor over the
 * engine.
 */
package com.syretix.gdk.net.base.http

import com.syretix.gdk.net.base.http.data.HttpRequest
import com.syretix.gdk.net.base.http.data.HttpResponse
import com.syretix.gdk.net.base.http.engine.HttpEngine
import com.syretix.gdk.net.base.http.engine.HttpEngineConfiguration
import com.syretix.gdk.net.base.http.engine.HttpEngineFactory
import com.syretix.gdk.net.base.http.interceptor.Interceptor
import com.syretix.gdk.net.base.http.interceptor.RealCallInterceptor
import com.syretix.gdk.net.base.http.interceptor.RealInterceptorChain
import kotlin.coroutines.cancellation.CancellationException

class HttpClient<T : HttpEngineConfiguration> internal constructor(
    /**
     * HTTP 引擎
     */
    private val engine: HttpEngine,
    /**
     * HTTP 配置
     */
    private val config: HttpClientConfiguration<T>) {
    /**
     * 发送 HTTP 请求
     *
     * @param request  HTTP 请求
     */
    suspend fun send(request: HttpRequest) = try {
        val interceptors = mutableListOf<Interceptor>().apply {
            this@HttpClient.config.interceptors.let(this::addAll)
            this@HttpClient.config.networkInterceptors.let(this::addAll)
            // The engine call goes last, so every configured interceptor comes before it in the
            // list.
            this.add(RealCallInterceptor(engine))
        }
        val interceptorChain = RealInterceptorChain(request = request, index = 0, interceptors = interceptors)
        // If the chain returns something other than an HttpResponse, the cast throws and the error
        // becomes a failed Result.
        Result.success(interceptorChain.proceed(request) as HttpResponse)
    } catch (cancellation: CancellationException) {
        throw cancellation
    } catch (throwable: Throwable) {
        Result.failure(throwable)
    }
}

@Suppress("FunctionName")
fun <T : HttpEngineConfiguration> HttpClient(
    factory: HttpEngineFactory<T>,
    clientConfig: HttpClientConfiguration<T>.() -> Unit,
): HttpClient<T> {
    val configuration = HttpClientConfiguration<T>().apply(clientConfig)
    val engine = factory.create(configuration.engineConfig)
    return HttpClient(engine, configuration)
}
