package com.syretix.gdk.net.base.http.interceptor;

import com.syretix.gdk.net.base.http.data.HttpRequest;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import p8.e_2;

public interface Interceptor {

    /**
     * Both intercept and proceed may return null and throw IOException.
     */
    @Nullable
    public Object intercept(@NotNull Chain chain, @NotNull e_2 cont) throws IOException;

    public interface Chain {

        @NotNull
        public HttpRequest request();

        /**
         * Takes a request, which may differ from request().
         */
        @Nullable
        public Object proceed(@NotNull HttpRequest request, @NotNull e_2 cont) throws IOException;
    }
}
