/*
 * Shows the followed list. onCreateView sets the title, makes the back text finish the host
 * activity, and adds the view of a MyFollowPresenter built from the activity and fragment manager.
 * The presenter is held only as a local variable, so the fragment keeps no reference to it after
 * the view is built.
 */
package com.talderex.radio.newview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.newview.presenter.MyFollowPresenter;
import com.talderex.radio.ui.BaseFragment;

public class MyFollowFragment extends BaseFragment implements View.OnClickListener {


    private LinearLayout llContainer;
    private TextView tvBack;
    private TextView tvTitle;

    public static MyFollowFragment newInstance() {
        return new MyFollowFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_follow, container, false);
        tvBack = (TextView) view.findViewById(R.id.tv_back);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.my_follow);
        tvBack.setOnClickListener(this);
        llContainer = (LinearLayout) view.findViewById(R.id.ll_container);
        MyFollowPresenter myFollowPresenter = new MyFollowPresenter(getActivity(), getFragmentManager());
        llContainer.addView(myFollowPresenter.getView());

        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the back text has this listener, so any other id is ignored.
        int i = v.getId();
        if (i == R.id.tv_back) {
            getActivity().finish();
        }
    }

}
