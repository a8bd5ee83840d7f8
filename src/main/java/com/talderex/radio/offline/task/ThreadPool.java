package com.talderex.radio.offline.task;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Executors of the offline downloads; their threads carry the owner's name. */
public final class ThreadPool {

    private ThreadPool() {
    }

    /** One worker running the queued tasks in order; tasks still queued can be removed. */
    public static ThreadPoolExecutor newSingleThreadPool(String name) {
        return new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory(name));
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private final String mName;
        private final AtomicInteger mCount = new AtomicInteger(1);

        NamedThreadFactory(String name) {
            mName = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, mName + "-" + mCount.getAndIncrement());
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            return thread;
        }
    }
}
