/*
 * Contract for building an HttpEngine from a Kotlin lambda that fills in the factory's
 * configuration type T.
 */
package com.syretix.gdk.net.base.http.engine;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface HttpEngineFactory<T extends HttpEngineConfiguration> {

    @NotNull
    public HttpEngine create(@NotNull Function1<? super T, Unit> configuration);
}
