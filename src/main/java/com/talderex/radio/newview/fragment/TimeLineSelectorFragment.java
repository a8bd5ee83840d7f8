/*
 * Shows a timeline selector. It creates a TimeLineSelectorPresenter with the activity and the
 * fragment manager and adds its view to the ll_container layout. The presenter lives only as a
 * local in onCreateView, and its view is added straight after construction.
 */
package com.talderex.radio.newview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talderex.radio.R;
import com.talderex.radio.newview.presenter.TimeLineSelectorPresenter;
import com.talderex.radio.ui.BasePlayFragment;

public class TimeLineSelectorFragment extends BasePlayFragment{

    private LinearLayout llContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container without attaching, leaving the attach to the fragment
        // system.
        View view = inflater.inflate(R.layout.fragment_time_line_selector, container, false);

        llContainer = (LinearLayout) view.findViewById(R.id.ll_container);
        TimeLineSelectorPresenter timeLineSelectorPresenter = new TimeLineSelectorPresenter(getActivity(),getFragmentManager());
        llContainer.addView(timeLineSelectorPresenter.getView());
        
        return view;
    }
}
