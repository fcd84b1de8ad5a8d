package com.syretix.gdk.net.base.http.engine;

import com.syretix.gdk.net.base.http.data.HttpRequest;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import p8.e_2;

public interface HttpEngine {

    /**
     * May return null and may throw IOException; callers handle both.
     */
    @Nullable
    public Object execute(@NotNull HttpRequest request, @NotNull e_2 cont) throws IOException;
}
