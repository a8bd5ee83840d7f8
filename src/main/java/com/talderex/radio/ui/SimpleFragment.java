/*
 * Shows one centered title inside a full-size frame. The factory stores the title in the argument
 * bundle, onCreate reads it back into a field, and onCreateView builds the views in code with no
 * layout resource. The destroy callbacks call super and log the title.
 */
package com.talderex.radio.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TextView;

import com.talderex.radio.utils.LogUtils;

public class SimpleFragment extends BaseFragment {
    private static final String TAG = "SimpleFragment";
    private String title;

    public static SimpleFragment newInstance(String title) {
        SimpleFragment fragment = new SimpleFragment();
        Bundle args = new Bundle();
        // The key must match the one read in onCreate. Arguments are kept across recreation, so
        // the title comes back from here.
        args.putString("com.talderex.radio.title", title);
        fragment.setArguments(args);
        LogUtils.d(TAG, "newInstance title:" + title);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built without newInstance; title then stays null
        // and the text view shows no text.
        if (getArguments() != null)
            title = getArguments().getString("com.talderex.radio.title");
        LogUtils.d(TAG, "onCreate title:" + title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreateView, title:" + title);

        // The frame and the text view get the same params instance. The margins set further down
        // are therefore on the frame's params too.
        LayoutParams wrap = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        FrameLayout content = new FrameLayout(getActivity());
        content.setLayoutParams(wrap);

        // 8 dp converted to pixels for the current density, for example 16 px at density 2.0. The
        // cast truncates any fraction.
        int eightDips = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                8, getResources().getDisplayMetrics());

        TextView view = new TextView(getActivity());
        wrap.setMargins(eightDips, eightDips, eightDips, eightDips);
        view.setLayoutParams(wrap);

        view.setGravity(Gravity.CENTER);
        if (title != null) {
            view.setText(title);
        }
        content.addView(view);
        return content;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.d(TAG, "onDestroyView, title:" + title);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "onDestroy, title:" + title);
    }
}
