/*
 * Shows the users being followed. onCreateView inflates the same layout as the artist list, builds
 * and inits a MyFollowUserPresenter, applies the action-bar flag from the arguments and adds the
 * presenter's view. The fragment registers itself with FMBus there and unregisters in onDestroy.
 * Between those calls, an account change empties the list adapter and then asks the presenter to
 * refresh, so the old account's users are cleared before the refresh.
 */
package com.talderex.radio.newview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.newview.presenter.MyFollowUserPresenter;
import com.talderex.radio.ui.BaseFragment;
import com.talderex.radio.utils.FMBus;

import java.util.ArrayList;

public class MyFollowUserFragment extends BaseFragment {

    private static final String SHOW_ACTION_BAR = "show_action_bar";
    private MyFollowUserPresenter myFollowUserPresenter;
    private RelativeLayout rlActionBar;
    private RelativeLayout rlBack;
    private TextView tvTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_follow_artsit, container, false);
        iniComponent(view);
        LinearLayout llContainer = view.findViewById(R.id.ll_container);
        myFollowUserPresenter = new MyFollowUserPresenter(getContext());
        myFollowUserPresenter.init();
        // One flag drives both the action-bar visibility and showLayoutFloatingHeader, so the two
        // stay in step; with no arguments neither is changed.
        if (getArguments() != null) {
            boolean showActionBar = getArguments().getBoolean(SHOW_ACTION_BAR);
            rlActionBar.setVisibility(showActionBar ? View.VISIBLE : View.GONE);
            myFollowUserPresenter.showLayoutFloatingHeader(showActionBar);
        }
        llContainer.addView(myFollowUserPresenter.getView());
        // Registration comes after the presenter is assigned, because onEventMainThread uses it.
        FMBus.getInstance().register(this);
        return view;
    }

    private void iniComponent(View view) {
        rlActionBar = view.findViewById(R.id.rlActionBar);
        rlBack = view.findViewById(R.id.rl_back_arrow);
        tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.str_title_attention);
        // The back arrow finishes the host activity rather than popping the fragment.
        rlBack.setOnClickListener(v -> getActivity().finish());
    }

    public static MyFollowUserFragment newInstance(boolean showActionBar) {
        MyFollowUserFragment fragment = new MyFollowUserFragment();
        Bundle args = new Bundle();
        args.putBoolean(SHOW_ACTION_BAR, showActionBar);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called through FMBus after register. Only the account-change id is handled; setting an empty
     * list first clears what is shown before refreshData runs.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(FMBus.BusEvent e) {
        switch (e.eventId) {
            case FMBus.BUS_ID_ACCOUNT_CHANGE:
                myFollowUserPresenter.getImplementView().myFollowUserListAdapter.setData(new ArrayList<>());
                myFollowUserPresenter.refreshData();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FMBus.getInstance().unregister(this);
    }

}
