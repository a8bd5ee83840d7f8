package com.talderex.radio.dialogfragment;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * A DialogFragment that reports its outcome through DialogResultListener with its request code.
 * The listener set in code is used first; after a re-creation (when it is gone) a host activity
 * that implements DialogResultListener gets the result.
 */
public class BaseDialogFragment extends DialogFragment {

    protected static final String ARG_REQUEST_CODE = "request_code";

    private DialogResultListener dialogResultListener;

    public void setDialogResultListener(DialogResultListener listener) {
        this.dialogResultListener = listener;
    }

    public DialogResultListener getDialogResultListener() {
        if (dialogResultListener != null) {
            return dialogResultListener;
        }
        if (getActivity() instanceof DialogResultListener) {
            return (DialogResultListener) getActivity();
        }
        return null;
    }

    public int getRequestCode() {
        Bundle args = getArguments();
        return args != null ? args.getInt(ARG_REQUEST_CODE) : 0;
    }

    /**
     * Shows this dialog in the activity under its class name. A finishing activity shows nothing;
     * after onSaveInstanceState the dialog is still added, with state loss allowed.
     */
    public void show(FragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        String tag = getClass().getSimpleName();
        if (fm.isStateSaved()) {
            fm.beginTransaction().add(this, tag).commitAllowingStateLoss();
        } else {
            show(fm, tag);
        }
    }

    protected void sendResult(int resultCode, Bundle data) {
        DialogResultListener listener = getDialogResultListener();
        if (listener != null) {
            listener.onDialogResult(getRequestCode(), resultCode, data);
        }
    }
}
