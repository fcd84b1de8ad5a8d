/*
 * intercept receives a Chain offering request() and a suspending proceed(request); both intercept
 * and proceed return untyped, nullable results.
 */
package com.syretix.gdk.net.base.http.interceptor

import com.syretix.gdk.net.base.http.data.HttpRequest

import java.io.IOException

interface Interceptor {

    @Throws(IOException::class)
    suspend fun intercept(chain: Chain): Any?

    interface Chain {

        fun request(): HttpRequest

        @Throws(IOException::class)
        suspend fun proceed(request: HttpRequest): Any?
    }
}
