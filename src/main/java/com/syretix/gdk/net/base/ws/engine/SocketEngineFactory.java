/*
 * Contract for building a SocketEngine from a configuration callback, for a configuration type
 * extending SocketEngineConfiguration.
 */
package com.syretix.gdk.net.base.ws.engine;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function1;

public interface SocketEngineFactory<T extends SocketEngineConfiguration> {

    @NotNull
    public SocketEngine create(@NotNull Function1 configuration);
}
