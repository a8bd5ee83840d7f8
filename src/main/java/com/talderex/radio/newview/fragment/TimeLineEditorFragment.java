/*
 * Hosts a timeline editor. onCreateView inflates its layout, creates and initializes a
 * TimeLineEditorPresenter and adds its view to ll_container, and onDestroy hands teardown to that
 * presenter.
 */
package com.talderex.radio.newview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talderex.radio.R;
import com.talderex.radio.newview.presenter.TimeLineEditorPresenter;
import com.talderex.radio.ui.BaseFragment;

public class TimeLineEditorFragment extends BaseFragment {

    private TimeLineEditorPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_time_line_editor, null, false);

        ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.ll_container);
        presenter = new TimeLineEditorPresenter(getContext());
        presenter.init();
        viewGroup.addView(presenter.getView());

        return view;
    }

    @Override
    public void onDestroy() {
        // The presenter is torn down before the base class's onDestroy runs.
        presenter.onDestroy();
        super.onDestroy();
    }
}
