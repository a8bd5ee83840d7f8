package com.talderex.lib.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * Runs submitted messages one after another on a worker thread of its own (handleWork), and
 * passes each result back to the main thread (handleResult).
 */
public abstract class CallbackHandler {

    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleResult(msg);
        }
    };
    private Handler workHandler;
    private int pending;

    public Message createMessage() {
        return Message.obtain();
    }

    public synchronized void submitMessage(Message msg) {
        if (workHandler == null) {
            HandlerThread thread = new HandlerThread(getClass().getSimpleName());
            thread.start();
            workHandler = new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message work) {
                    Message result = mainHandler.obtainMessage(work.what);
                    result.setData(work.getData());
                    result.arg1 = handleWork(work);
                    mainHandler.sendMessage(result);
                    synchronized (CallbackHandler.this) {
                        if (--pending == 0) {
                            getLooper().quit();
                            workHandler = null;
                        }
                    }
                }
            };
        }
        pending++;
        workHandler.sendMessage(msg);
    }

    /**
     * The work for one message, on the worker thread; its answer arrives in handleResult as
     * arg1.
     */
    protected abstract int handleWork(Message msg);

    protected abstract void handleResult(Message msg);
}
