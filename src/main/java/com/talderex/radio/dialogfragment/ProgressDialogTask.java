package com.talderex.radio.dialogfragment;

import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.utils.ErrorHandler;

/**
 * A SafeAsyncTask that keeps a progress dialog with the given message up while run() works. The
 * dialog goes down on success, on failure and at the end, so a subclass that overrides one of
 * these without calling super still sees it closed.
 */
public abstract class ProgressDialogTask<T> extends SafeAsyncTask<T> {

    private final FragmentActivity hostActivity;
    private final int messageId;

    public ProgressDialogTask(FragmentActivity activity, int messageId) {
        this.hostActivity = activity;
        this.messageId = messageId;
    }

    /**
     * The work, on a background thread.
     */
    protected abstract T run() throws Exception;

    @Override
    public T call() throws Exception {
        return run();
    }

    public void start() {
        execute();
    }

    @Override
    protected void onPreExecute() throws Exception {
        ProgressDialogFragment.show(hostActivity, messageId);
    }

    @Override
    protected void onSuccess(T t) throws Exception {
        ProgressDialogFragment.dismiss(hostActivity);
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        ProgressDialogFragment.dismiss(hostActivity);
        ErrorHandler.handleException(hostActivity, e);
    }

    @Override
    protected void onFinally() throws RuntimeException {
        ProgressDialogFragment.dismiss(hostActivity);
    }
}
