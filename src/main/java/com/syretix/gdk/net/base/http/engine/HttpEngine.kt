/*
 * Runs one HttpRequest while suspended; its untyped result may be null.
 */
package com.syretix.gdk.net.base.http.engine

import com.syretix.gdk.net.base.http.data.HttpRequest

import java.io.IOException

interface HttpEngine {

    @Throws(IOException::class)
    suspend fun execute(request: HttpRequest): Any?
}
