/*
 * One shared instance owns a cached pool of daemon threads and a handler on the main looper.
 * execute submits a callable to the pool, then posts its result, or any Throwable it threw, to the
 * main thread for the callback. The callback also gets a new Bundle, and on success the tag.
 * setDebug turns timing logs on or off for tasks that finish afterwards.
 */
package com.talderex.ad;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.talderex.ad.utils.L;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the SDK's work off the main thread and hands each result, or the failure, to its callback on the main
 * thread. The tag given to execute comes back with the result.
 */
public class TaskExecutor {

    private static final String TAG = "TaskExecutor";

    public interface TaskCallback<T> {
        void onTaskSuccess(T data, Bundle args, Object tag);

        void onTaskFailure(Throwable e, Bundle args);
    }

    /**
     * The holder class is initialised on the first getInstance call, which the JVM does
     * thread-safely.
     */
    private static class InstanceHolder {
        private static final TaskExecutor instance = new TaskExecutor();
    }

    public static TaskExecutor getInstance() {
        return InstanceHolder.instance;
    }

    private final ExecutorService mExecutor;
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile, so pool threads see a change made on another thread.
     */
    private volatile boolean mDebug;

    private TaskExecutor() {
        // Numbers threads 1, 2, 3 and so on in creation order; cached threads are reused, so the
        // numbers count threads, not tasks.
        final AtomicInteger count = new AtomicInteger();
        mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "douban-ad-task-" + count.incrementAndGet());
                // Daemon threads do not keep the JVM alive.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public <T> void execute(final Callable<T> callable, final TaskCallback<T> callback, final Object tag) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final long start = System.currentTimeMillis();
                // One Bundle per task, handed to whichever callback runs.
                final Bundle args = new Bundle();
                try {
                    // Catching Throwable sends errors as well as exceptions to onTaskFailure; an
                    // exception thrown by a callback happens later on the main thread, outside
                    // this try.
                    final T result = callable.call();
                    if (mDebug) {
                        L.d(TAG, "task of " + tag + " done in " + (System.currentTimeMillis() - start) + "ms");
                    }
                    // With a null callback, the task runs only for its side effects, and the
                    // result is dropped.
                    if (callback != null) {
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onTaskSuccess(result, args, tag);
                            }
                        });
                    }
                } catch (final Throwable e) {
                    if (mDebug) {
                        L.d(TAG, "task of " + tag + " failed in " + (System.currentTimeMillis() - start) + "ms: " + e);
                    }
                    if (callback != null) {
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onTaskFailure(e, args);
                            }
                        });
                    }
                }
            }
        });
    }
}
