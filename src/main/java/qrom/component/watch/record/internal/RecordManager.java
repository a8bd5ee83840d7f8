package qrom.component.watch.record.internal;

import android.os.Looper;

import qrom.component.watch.record.RecordResultListener;

/**
 * Holds the one dispatcher that RecordResultService's binder hands the watch's results to, and the listener
 * the app gives it. Results are delivered on the main looper unless another is set before the first listener.
 */
public final class RecordManager {
    private static final RecordManager INSTANCE = new RecordManager();

    private final RecordResultDispatcher dispatcher = new RecordResultDispatcher();
    private boolean handlerReady;
    private boolean looperSet;

    private RecordManager() {
    }

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    public synchronized RecordResultDispatcher getDispatcher() {
        ensureHandler();
        return dispatcher;
    }

    public synchronized void setLooper(Looper looper) {
        if (!handlerReady) {
            dispatcher.setLooper(looper);
            looperSet = true;
        }
    }

    public synchronized void setRecordResultListener(RecordResultListener listener) {
        ensureHandler();
        dispatcher.setListener(listener);
    }

    private void ensureHandler() {
        if (!handlerReady) {
            if (!looperSet && Looper.myLooper() == null) {
                dispatcher.setLooper(Looper.getMainLooper());
            }
            dispatcher.initHandler();
            handlerReady = true;
        }
    }
}
