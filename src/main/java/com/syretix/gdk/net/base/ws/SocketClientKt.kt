/*
 * Builds a SocketClient by running the caller's block on a fresh configuration, handing its engine
 * block to the factory, and pairing the new engine with that configuration.
 */
@file:JvmName("SocketClientKt")

package com.syretix.gdk.net.base.ws

import com.syretix.gdk.net.base.ws.engine.SocketEngineConfiguration
import com.syretix.gdk.net.base.ws.engine.SocketEngineFactory

fun <T : SocketEngineConfiguration> SocketClient(
    factory: SocketEngineFactory<T>,
    clientConfig: SocketClientConfiguration<T>.() -> Unit
): SocketClient<T> {
    val configuration = SocketClientConfiguration<T>().apply(clientConfig)

    val engine = factory.create(configuration.engineConfig)


    return SocketClient(engine, configuration)
}
