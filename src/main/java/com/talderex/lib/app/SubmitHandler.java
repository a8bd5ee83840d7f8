package com.talderex.lib.app;

import android.app.Activity;
import android.os.Message;

import com.talderex.lib.util.CallbackHandler;

/**
 * The worker of SubmitActivity: parseResponse runs off the main thread; then the progress dialog
 * closes and the activity finishes, with RESULT_OK for an answer of 0, or through
 * finishWithError with the error string id it returned. When parseResponse throws, the
 * activity's own errorCode is kept and finishWithError runs.
 */
class SubmitHandler extends CallbackHandler {

    private final SubmitActivity activity;

    SubmitHandler(SubmitActivity activity) {
        this.activity = activity;
    }

    private static final int FAILED = Integer.MIN_VALUE;

    @Override
    protected int handleWork(Message msg) {
        try {
            return activity.parseResponse(msg.getData());
        } catch (Exception e) {
            return FAILED;
        }
    }

    @Override
    protected void handleResult(Message msg) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        if (activity.isFinishing()) {
            return;
        }
        if (msg.arg1 == 0) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            if (msg.arg1 != FAILED) {
                activity.errorCode = msg.arg1;
            }
            activity.finishWithError();
        }
    }
}
