/*
 * Shows the timeline. It inflates its layout, builds and initializes a TimeLinePresenter from the
 * context and adds its view to the fl_container group. The presenter is a local, so the fragment
 * keeps no reference to it after the view is built.
 */
package com.talderex.radio.newview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talderex.radio.R;
import com.talderex.radio.newview.presenter.TimeLinePresenter;
import com.talderex.radio.ui.BaseFragment;

public class TimeLineFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_time_line, null, false);

        ViewGroup viewGroup = (ViewGroup) view.findViewById(R.id.fl_container);
        TimeLinePresenter timeLinePresenter = new TimeLinePresenter(getContext());
        timeLinePresenter.init();
        viewGroup.addView(timeLinePresenter.getView());

        return view;
    }
}
