/*
 * Shares one indeterminate, non-cancelable progress dialog per activity through a fixed fragment
 * tag. The static show either updates the fragment already under that tag or adds a new one. An
 * update writes the new message both into the arguments, for a later rebuild, and onto the live
 * ProgressDialog. The static dismiss looks the tag up again, so callers need not keep the fragment
 * that show returned.
 */
package com.talderex.radio.dialogfragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * The modal "please wait" dialog of a running task. One per activity: show() replaces the
 * message of one that is already up, dismiss() takes it down and may be called any number of
 * times.
 */
public class ProgressDialogFragment extends BaseDialogFragment {

    private static final String TAG = "ProgressDialogFragment";
    private static final String ARG_MESSAGE = "message";

    public static ProgressDialogFragment show(FragmentActivity activity, int messageId) {
        // Unlike the CharSequence overload, this one resolves the string before any check, so it
        // needs a non-null activity.
        return show(activity, activity.getString(messageId));
    }

    public static ProgressDialogFragment show(FragmentActivity activity, CharSequence message) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment old = fm.findFragmentByTag(TAG);
        if (old instanceof ProgressDialogFragment) {
            ProgressDialogFragment shown = (ProgressDialogFragment) old;
            // The arguments are updated as well, so a dialog rebuilt in onCreateDialog shows the
            // latest text.
            shown.getArguments().putCharSequence(ARG_MESSAGE, message);
            // getDialog is null until onCreateDialog has run; in that case only the arguments
            // change, and the dialog picks up the message when it is built.
            if (shown.getDialog() instanceof ProgressDialog) {
                ((ProgressDialog) shown.getDialog()).setMessage(message);
            }
            return shown;
        }
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putCharSequence(ARG_MESSAGE, message);
        fragment.setArguments(args);
        // Not cancelable, so the back key does not close it and only dismiss takes it down.
        fragment.setCancelable(false);
        // Allowing state loss lets show add the dialog even after the activity has saved its
        // state.
        fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        return fragment;
    }

    public static void dismiss(Context context) {
        // Any other context, such as an application context, has no fragment manager, so nothing
        // is dismissed.
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(TAG);
        if (fragment instanceof ProgressDialogFragment) {
            ((ProgressDialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(requireActivity());
        dialog.setIndeterminate(true);
        // The dialog ignores outside touches as well as the back key.
        dialog.setCanceledOnTouchOutside(false);
        Bundle args = getArguments();
        if (args != null) {
            dialog.setMessage(args.getCharSequence(ARG_MESSAGE));
        }
        return dialog;
    }
}
