/*
 * Shows a titled single-choice list built from two parallel resource arrays, one of labels and one
 * of resource ids. Choosing row i reports ids[i]. showSingleChoice resolves the title and both
 * arrays into the arguments Bundle before showing. onCreateDialog can therefore rebuild the list
 * from that Bundle alone after re-creation.
 */
package com.talderex.radio.dialogfragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

/**
 * A single-choice list. Each row stands for a resource id from an array of ids; choosing a row
 * answers with that id as the result code and closes the dialog. Backing out answers nothing.
 */
public class ListItemDialogFragment extends BaseDialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_CHECKED = "checked";
    private static final String ARG_IDS = "ids";
    private static final String ARG_ITEMS = "items";

    public static ListItemDialogFragment showSingleChoice(FragmentActivity activity, int titleId,
            int checkedIndex, int idsArrayId, int itemsArrayId, int requestCode) {
        TypedArray ids = activity.getResources().obtainTypedArray(idsArrayId);
        // getResourceId returns 0 for an entry that is not a resource reference, so choosing such
        // a row answers with result code 0.
        int[] idValues = new int[ids.length()];
        for (int i = 0; i < idValues.length; i++) {
            idValues[i] = ids.getResourceId(i, 0);
        }
        // The ids are copied into a plain int[] first, because the TypedArray must not be read
        // after recycle.
        ids.recycle();
        Bundle args = new Bundle();
        args.putInt(ARG_REQUEST_CODE, requestCode);
        args.putString(ARG_TITLE, activity.getString(titleId));
        // An index of -1 leaves no row checked when the list opens.
        args.putInt(ARG_CHECKED, checkedIndex);
        args.putIntArray(ARG_IDS, idValues);
        args.putStringArray(ARG_ITEMS, activity.getResources().getStringArray(itemsArrayId));
        ListItemDialogFragment fragment = new ListItemDialogFragment();
        fragment.setArguments(args);
        fragment.show(activity);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        final int[] ids = args.getIntArray(ARG_IDS);
        return new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setSingleChoiceItems(args.getStringArray(ARG_ITEMS), args.getInt(ARG_CHECKED),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // If the labels outnumber the ids, the extra rows answer nothing.
                                // For example, with 5 labels and 4 ids, tapping row 4 only closes
                                // the dialog.
                                if (ids != null && which >= 0 && which < ids.length) {
                                    sendResult(ids[which], null);
                                }
                                // Runs whether or not a result was sent, so one tap both answers
                                // and closes.
                                dismiss();
                            }
                        })
                .create();
    }
}
