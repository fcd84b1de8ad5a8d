package com.syretix.gdk.net.base.ws.engine;

import org.jetbrains.annotations.NotNull;

import z8.l_2;

/**
 * Same shape as HttpEngineFactory: T is only a bound, unused by create().
 */
public interface SocketEngineFactory<T extends SocketEngineConfiguration> {

    @NotNull
    public SocketEngine create(@NotNull l_2 context);
}
