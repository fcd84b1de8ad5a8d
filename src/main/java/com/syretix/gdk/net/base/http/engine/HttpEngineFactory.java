package com.syretix.gdk.net.base.http.engine;

import org.jetbrains.annotations.NotNull;

import z8.l_2;

/**
 * T bounds the configuration type; create() itself never uses T.
 */
public interface HttpEngineFactory<T extends HttpEngineConfiguration> {

    @NotNull
    public HttpEngine create(@NotNull l_2 context);
}
