package com.talderex.radio.offline.task;

import android.os.AsyncTask;
import android.os.Process;

/**
 * Base of the older screens' background tasks: the work runs at background priority, so the
 * player and the UI keep the foreground. Subclasses override {@link #doInBackground} and call
 * super first; the base itself produces no result.
 */
public abstract class AsyncTaskBase<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @Override
    protected Result doInBackground(Params... params) {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        return null;
    }
}
