/*
 * Shows the followed-artist list. onCreateView inflates a layout with an optional action bar,
 * builds a MyFollowArtistPresenter, calls init and adds the presenter's view into the container.
 * The boolean given to newInstance decides whether the action bar shows, and its back arrow
 * finishes the host activity. onResume records a view event, and onDestroy passes destruction on
 * to the presenter when one was made.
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
import com.talderex.radio.newview.presenter.MyFollowArtistPresenter;
import com.talderex.radio.ui.BaseFragment;
import com.talderex.radio.utils.StaticsUtils;

public class MyFollowArtistFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle key under which newInstance stores whether the action bar is shown.
     */
    public static final String HAS_ACTIONBAR = "has_actionbar";
    private MyFollowArtistPresenter myFollowArtistPresenter;
    private RelativeLayout rlActionBar;
    private RelativeLayout rlBack;
    private LinearLayout llContainer;

    public static MyFollowArtistFragment newInstance(boolean withActionBar) {
        MyFollowArtistFragment fragment = new MyFollowArtistFragment();
        Bundle args = new Bundle();
        args.putBoolean(HAS_ACTIONBAR, withActionBar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_follow_artsit, container, false);
        llContainer = (LinearLayout) view.findViewById(R.id.ll_container);
        rlActionBar = view.findViewById(R.id.rlActionBar);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.getPaint().setFakeBoldText(true);
        tvTitle.setText(R.string.my_love_artist);
        rlBack = view.findViewById(R.id.rl_back_arrow);
        rlBack.setOnClickListener(this);
        // With no arguments, as when the fragment is built by its constructor instead of
        // newInstance, the bar keeps the visibility the layout gives it.
        if (getArguments() != null) {
            boolean withActionBar = getArguments().getBoolean(HAS_ACTIONBAR);
            rlActionBar.setVisibility(withActionBar ? View.VISIBLE : View.GONE);
        }
        myFollowArtistPresenter = new MyFollowArtistPresenter(getContext());
        myFollowArtistPresenter.init();
        llContainer.addView(myFollowArtistPresenter.getView());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so coming back to this screen records another view event.
        StaticsUtils.recordEvent(getContext(), "My_artist_view");
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        // Only the back arrow gets this listener; any other id is ignored.
        if (i == R.id.rl_back_arrow) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is made only in onCreateView, so it is null if no view was ever created.
        if (myFollowArtistPresenter != null) {
            myFollowArtistPresenter.onDestroy();
        }
    }
}
