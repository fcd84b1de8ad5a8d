/*
 * Contract for a startable, stoppable worker whose named tasks each handle one item, scheduled
 * under a task name with a delay; schedule reports its outcome as a boolean.
 */
package com.syretix.gdk.client.worker;

import com.syretix.gdk.client.worker.common.WorkerTask;

import org.jetbrains.annotations.NotNull;

public interface ScheduledWorker {

    public void start();

    public void stop();

    public <T> void registerTask(@NotNull String name, @NotNull Class<T> itemType, @NotNull WorkerTask<T> behavior);

    public <T> boolean schedule(@NotNull String name, @NotNull T item, long delay);
}
