package com.talderex.radio.support.safeasynctask;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InterruptedIOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * A background task with its callbacks on the main thread. call() runs on the executor; before it
 * onPreExecute(), after it onSuccess(result) or onException(e), and last onFinally(), each on the
 * handler's thread (the main thread unless a Handler is given), which the background thread waits
 * for. An exception thrown by
 * onPreExecute or onSuccess is handed to onException like one thrown by call(). An interrupted task
 * that was not cancelled reports to onInterrupted(); once cancelled, onSuccess, onException and
 * onInterrupted are no longer called, onFinally still is.
 */
public abstract class SafeAsyncTask<ResultT> implements Callable<ResultT> {

    private static final String TAG = "SafeAsyncTask";
    private static final ExecutorService DEFAULT_EXECUTOR = Executors.newCachedThreadPool();

    private Handler handler;
    private Executor executor;
    private FutureTask<Void> future;

    public SafeAsyncTask() {
        this(null, DEFAULT_EXECUTOR);
    }

    public SafeAsyncTask(Handler handler) {
        this(handler, DEFAULT_EXECUTOR);
    }

    public SafeAsyncTask(Executor executor) {
        this(null, executor);
    }

    public SafeAsyncTask(Handler handler, Executor executor) {
        this.handler = handler;
        this.executor = executor;
    }

    /**
     * Called on the handler's thread, onPreExecute runs at once, before execute returns, as with
     * AsyncTask; from another thread it is posted there first. call() starts only after the
     * handler's current work, so what its caller sets right after execute() is seen by call().
     */
    public void execute() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        boolean preExecuted = false;
        if (handler.getLooper() == Looper.myLooper()) {
            try {
                onPreExecute();
                preExecuted = true;
            } catch (final Exception e) {
                future = new FutureTask<Void>(new Runnable() {
                    @Override
                    public void run() {
                        onException(e);
                    }
                }, null);
                final FutureTask<Void> failed = future;
                handler.post(() -> {
                    failed.run();
                    try {
                        onFinally();
                    } catch (RuntimeException ex) {
                        Log.e(TAG, "callback failed", ex);
                    }
                });
                return;
            }
        }
        final Runner runner = new Runner(preExecuted);
        final FutureTask<Void> task = new FutureTask<Void>(runner);
        future = task;
        handler.post(() -> executor.execute(() -> {
            task.run();
            if (!runner.started) {
                runner.onHandlerQuietly(() -> onFinally());
            }
        }));
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        if (future == null) {
            return false;
        }
        return future.cancel(mayInterruptIfRunning);
    }

    public boolean isCancelled() {
        return future != null && future.isCancelled();
    }

    public FutureTask<Void> future() {
        return future;
    }

    protected void onPreExecute() throws Exception {
    }

    protected void onSuccess(ResultT t) throws Exception {
    }

    protected void onInterrupted(Exception e) {
        onException(e);
    }

    protected void onException(Exception e) throws RuntimeException {
        onThrowable(e);
    }

    protected void onThrowable(Throwable t) throws RuntimeException {
        Log.e(TAG, "task failed", t);
    }

    protected void onFinally() throws RuntimeException {
    }

    private interface Step {
        void run() throws Exception;
    }

    private class Runner implements Callable<Void> {
        private final boolean preExecuted;
        private boolean started;

        Runner(boolean preExecuted) {
            this.preExecuted = preExecuted;
        }

        @Override
        public Void call() throws Exception {
            started = true;
            try {
                if (!preExecuted) {
                    onHandler(new Step() {
                        @Override
                        public void run() throws Exception {
                            onPreExecute();
                        }
                    });
                }
                final ResultT result = SafeAsyncTask.this.call();
                if (!isCancelled()) {
                    onHandler(new Step() {
                        @Override
                        public void run() throws Exception {
                            onSuccess(result);
                        }
                    });
                }
            } catch (final Exception e) {
                if (!isCancelled()) {
                    reportException(e);
                }
            } catch (final Throwable t) {
                if (!isCancelled()) {
                    onHandlerQuietly(new Step() {
                        @Override
                        public void run() {
                            onThrowable(t);
                        }
                    });
                }
            } finally {
                onHandlerQuietly(new Step() {
                    @Override
                    public void run() {
                        onFinally();
                    }
                });
            }
            return null;
        }

        private void reportException(final Exception e) {
            final boolean interrupted = e instanceof InterruptedException
                    || e instanceof InterruptedIOException;
            onHandlerQuietly(new Step() {
                @Override
                public void run() {
                    if (interrupted) {
                        onInterrupted(e);
                    } else {
                        onException(e);
                    }
                }
            });
        }

        private void onHandlerQuietly(Step step) {
            try {
                onHandler(step);
            } catch (Exception e) {
                Log.e(TAG, "callback failed", e);
            }
        }

        /**
         * Runs step on the handler's thread and waits for it, passing on what it throws.
         */
        private void onHandler(final Step step) throws Exception {
            if (handler.getLooper() == Looper.myLooper()) {
                step.run();
                return;
            }
            final Exception[] thrown = new Exception[1];
            final CountDownLatch latch = new CountDownLatch(1);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        step.run();
                    } catch (Exception e) {
                        thrown[0] = e;
                    } finally {
                        latch.countDown();
                    }
                }
            });
            latch.await();
            if (thrown[0] != null) {
                throw thrown[0];
            }
        }
    }
}
