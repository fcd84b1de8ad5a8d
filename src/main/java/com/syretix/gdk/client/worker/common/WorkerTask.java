package com.syretix.gdk.client.worker.common;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import p8.e_2;

public interface WorkerTask<T> {

    /**
     * The result may be null; callers must handle a null return.
     */
    @Nullable
    public Object execute_gIAlu_s(T item, @NotNull e_2 cont);
}
