// Stand-in for the next-task library (com.mcxiaoke.next:task, not on Maven Central): a task that runs its
// work on a background thread once started and reports the outcome to its callback on the main thread.
package com.mcxiaoke.next.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs the work once on a shared cached thread pool after start(), and later start() calls do
 * nothing; each callback is posted to the main looper. A cancel() that lands before the outcome is
 * delivered turns success or failure into onTaskCancelled, which onTaskFinished still follows.
 */
public class TaskFuture<Result> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Callable<Result> callable;
    private final SimpleTaskCallback<Result> callback;
    private final String name;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private Future<?> future;

    TaskFuture(Callable<Result> callable, SimpleTaskCallback<Result> callback, String name) {
        this.callable = callable;
        this.callback = callback;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public synchronized void start() {
        if (future != null) {
            return;
        }
        final Bundle extras = new Bundle();
        post(() -> callback.onTaskStarted(name, extras));
        future = EXECUTOR.submit(() -> {
            try {
                final Result result = callable.call();
                post(() -> {
                    if (cancelled) {
                        callback.onTaskCancelled(name, extras);
                    } else {
                        callback.onTaskSuccess(result, extras);
                    }
                    callback.onTaskFinished(name, extras);
                });
            } catch (final Throwable e) {
                post(() -> {
                    if (cancelled) {
                        callback.onTaskCancelled(name, extras);
                    } else {
                        callback.onTaskFailure(e, extras);
                    }
                    callback.onTaskFinished(name, extras);
                });
            }
        });
    }

    private void post(Runnable r) {
        handler.post(r);
    }

    public synchronized boolean cancel() {
        cancelled = true;
        return future == null || future.cancel(true);
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
