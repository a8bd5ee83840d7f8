/*
 * Builds an alert dialog from an arguments Bundle and reports which way the user left it. The
 * nested Builder collects the title, message, button labels and flags into that Bundle and keeps
 * the listener separately. create copies the Bundle onto a new fragment, so later Builder calls do
 * not change a fragment already made. onCreateDialog reads the Bundle back each time the dialog is
 * built. Every button and onCancel pass through deliver, which reports at most one result per
 * fragment instance, sending the arguments Bundle along.
 */
package com.talderex.radio.dialogfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

/**
 * A message dialog with up to three buttons. OK answers Activity.RESULT_OK (-1, the same as
 * DialogInterface.BUTTON_POSITIVE), cancel and the back key Activity.RESULT_CANCELED (0), and the
 * neutral button Activity.RESULT_FIRST_USER (1). Without setHasCancelOk(true) only OK shows; the
 * title shows the app name unless setShowTitle(false).
 */
public class AlertDialogFragment extends BaseDialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_SHOW_TITLE = "show_title";
    private static final String ARG_HAS_CANCEL_OK = "has_cancel_ok";
    private static final String ARG_OK = "ok";
    private static final String ARG_CANCEL = "cancel";
    private static final String ARG_NEUTRAL = "neutral";
    private static final String ARG_CANCELABLE = "cancelable";

    /**
     * Not saved with instance state, so a re-created fragment starts again at false.
     */
    private boolean resultSent;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An empty Bundle makes every lookup below return its default: cancelable, titled and
        // showing OK only.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        setCancelable(args.getBoolean(ARG_CANCELABLE, true));
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        if (args.getBoolean(ARG_SHOW_TITLE, true)) {
            CharSequence title = args.getCharSequence(ARG_TITLE);
            // A missing or empty title falls back to the application's label from the package
            // manager.
            builder.setTitle(TextUtils.isEmpty(title)
                    ? requireActivity().getApplicationInfo().loadLabel(requireActivity().getPackageManager())
                    : title);
        }
        builder.setMessage(args.getCharSequence(ARG_MESSAGE));
        CharSequence ok = args.getCharSequence(ARG_OK);
        builder.setPositiveButton(TextUtils.isEmpty(ok) ? getString(android.R.string.ok) : ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deliver(Activity.RESULT_OK);
                    }
                });
        // The negative button appears only when the flag is true; Builder.setCancel sets that flag
        // for the caller.
        if (args.getBoolean(ARG_HAS_CANCEL_OK, false)) {
            CharSequence cancel = args.getCharSequence(ARG_CANCEL);
            builder.setNegativeButton(TextUtils.isEmpty(cancel) ? getString(android.R.string.cancel) : cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deliver(Activity.RESULT_CANCELED);
                        }
                    });
        }
        CharSequence neutral = args.getCharSequence(ARG_NEUTRAL);
        // The neutral button has no default label, so it appears only when given non-empty text.
        if (!TextUtils.isEmpty(neutral)) {
            builder.setNeutralButton(neutral, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deliver(Activity.RESULT_FIRST_USER);
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached through the back key or an outside touch while the dialog is cancelable; after
        // setCancelable(false) the user cannot trigger this path.
        super.onCancel(dialog);
        deliver(Activity.RESULT_CANCELED);
    }

    private void deliver(int resultCode) {
        // One answer per showing: a button press also dismisses, which must not answer twice.
        if (resultSent) {
            return;
        }
        resultSent = true;
        // The data sent is the fragment's whole arguments Bundle, so the listener can read the
        // request code and labels from it.
        sendResult(resultCode, getArguments());
    }

    public static class Builder {
        private final FragmentActivity activity;
        /**
         * Setters write into this Bundle, and a later call for the same key overwrites the earlier
         * one.
         */
        private final Bundle args = new Bundle();
        /**
         * Kept outside the Bundle, so it is lost on re-creation; BaseDialogFragment then falls
         * back to a host activity that implements DialogResultListener.
         */
        private DialogResultListener listener;

        public Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        public Builder setRequestCode(int requestCode) {
            args.putInt(ARG_REQUEST_CODE, requestCode);
            return this;
        }

        public Builder setTitle(int resId) {
            // The resource overloads resolve the string against the activity right away and store
            // only the text.
            return setTitle(activity.getString(resId));
        }

        public Builder setTitle(CharSequence title) {
            args.putCharSequence(ARG_TITLE, title);
            return this;
        }

        public Builder setMessage(int resId) {
            return setMessage(activity.getString(resId));
        }

        public Builder setMessage(CharSequence message) {
            args.putCharSequence(ARG_MESSAGE, message);
            return this;
        }

        public Builder setShowTitle(boolean showTitle) {
            args.putBoolean(ARG_SHOW_TITLE, showTitle);
            return this;
        }

        public Builder setHasCancelOk(boolean hasCancelOk) {
            args.putBoolean(ARG_HAS_CANCEL_OK, hasCancelOk);
            return this;
        }

        public Builder setOk(int resId) {
            return setOk(activity.getString(resId));
        }

        public Builder setOk(CharSequence ok) {
            args.putCharSequence(ARG_OK, ok);
            return this;
        }

        /**
         * Naming the cancel button also shows it.
         */
        public Builder setCancel(int resId) {
            return setCancel(activity.getString(resId));
        }

        public Builder setCancel(CharSequence cancel) {
            args.putCharSequence(ARG_CANCEL, cancel);
            // Order matters: setHasCancelOk(false) called after setCancel hides the button again,
            // because the later put wins.
            args.putBoolean(ARG_HAS_CANCEL_OK, true);
            return this;
        }

        public Builder setNeutral(CharSequence neutral) {
            args.putCharSequence(ARG_NEUTRAL, neutral);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            args.putBoolean(ARG_CANCELABLE, cancelable);
            return this;
        }

        public Builder setListener(DialogResultListener listener) {
            this.listener = listener;
            return this;
        }

        public AlertDialogFragment create() {
            AlertDialogFragment fragment = new AlertDialogFragment();
            // A copy, so the Builder can keep being changed or reused without touching this
            // fragment.
            fragment.setArguments(new Bundle(args));
            fragment.setDialogResultListener(listener);
            return fragment;
        }
    }
}
