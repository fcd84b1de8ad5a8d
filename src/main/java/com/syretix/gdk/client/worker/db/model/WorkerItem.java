package com.syretix.gdk.client.worker.db.model;

import org.jetbrains.annotations.NotNull;

public abstract class WorkerItem {

    @NotNull
    public abstract String getId();

    @NotNull
    public abstract String getTaskName();

    public abstract long getTimestamp();

    @NotNull
    public abstract String getData();

    public abstract long getAt();

    /**
     * Returns a non-null WorkerItem built for the retry time ts.
     */
    @NotNull
    public abstract WorkerItem retry(long ts);
}
