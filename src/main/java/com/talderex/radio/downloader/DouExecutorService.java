/*
 * Executor with exactly one core and one maximum thread and an unbounded queue. Submitted
 * downloads therefore run one at a time in submission order. Each worker thread lowers itself to
 * Android background priority before running tasks.
 */
package com.talderex.radio.downloader;

import android.os.Process;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DouExecutorService extends ThreadPoolExecutor {
    
    private static final int DEFAULT_THREAD_COUNT = 1;

    /** Creates a new instance of executor service. */
    public DouExecutorService() {
        // The zero keep-alive has no effect here, because the single core thread is never timed
        // out.
        super(DEFAULT_THREAD_COUNT, DEFAULT_THREAD_COUNT, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new DouThreadFactory());
    }

    static class DouThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable r) {
            return new DouThread(r);
        }
    }

    private static class DouThread extends Thread {
        public DouThread(Runnable r) {
            super(r);
        }

        @Override
        public void run() {
            // Priority is set inside the new thread itself, since Process.setThreadPriority
            // applies to the calling thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            super.run();
        }
    }
}
