/*
 * Hands out one lazily created pool proxy shared by the whole process, and the proxy in turn
 * creates its ThreadPoolExecutor on the first execute call. If that executor has been shut down,
 * the proxy builds a new one on the next execute. getThreadPool and both proxy methods are
 * synchronized, so the pool and the executor are each created at most once at a time. Work runs on
 * an unbounded FIFO queue, and cancel can only take back tasks still waiting in it.
 */
package com.talderex.radio.newview.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One shared pool for background work. Tasks still queued can be taken back with cancel.
 */
public class ThreadManager {
    private static ThreadPoolProxy threadPool;

    public static synchronized ThreadPoolProxy getThreadPool() {
        if (threadPool == null) {
            int cpu = Runtime.getRuntime().availableProcessors();
            // Core and maximum size are equal, for example 4 processors give 9 threads; the 5000
            // is read as milliseconds.
            threadPool = new ThreadPoolProxy(cpu * 2 + 1, cpu * 2 + 1, 5000L);
        }
        return threadPool;
    }

    public static class ThreadPoolProxy {
        private ThreadPoolExecutor executor;
        private final int corePoolSize;
        private final int maximumPoolSize;
        private final long keepAliveTime;

        private ThreadPoolProxy(int corePoolSize, int maximumPoolSize, long keepAliveTime) {
            this.corePoolSize = corePoolSize;
            this.maximumPoolSize = maximumPoolSize;
            this.keepAliveTime = keepAliveTime;
        }

        public synchronized void execute(Runnable runnable) {
            if (runnable == null) {
                return;
            }
            // Rebuilding here means a shutdown executor does not make later execute calls fail.
            if (executor == null || executor.isShutdown()) {
                executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime,
                        TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
            }
            executor.execute(runnable);
        }

        /**
         * Removes the task if it is still waiting in the queue; a running task is not stopped.
         */
        public synchronized void cancel(Runnable runnable) {
            if (executor != null && !executor.isShutdown() && !executor.isTerminating()) {
                // Removal matches by equals on the queue, so the caller must pass the same
                // Runnable it submitted; a task a worker has already taken is not in the queue.
                executor.getQueue().remove(runnable);
            }
        }
    }
}
