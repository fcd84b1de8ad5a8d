/*
 * Contract for a worker that is started and stopped, runs named tasks over lists of items of a
 * registered type, and accepts single items added under a task name.
 */
package com.syretix.gdk.client.worker;

import com.syretix.gdk.client.worker.common.WorkerTask;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface IntervalWorker {

    public void start();

    public void stop();

    public <T> void registerTask(@NotNull String name, @NotNull Class<T> itemType, @NotNull WorkerTask<List<T>> behavior);

    public <T> void add(@NotNull String name, @NotNull T item);
}
