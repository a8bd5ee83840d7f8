/*
 * Shows the songs the user has shared, inside a play-aware fragment. onCreateView hides the action
 * bar, builds a MySharedSongsPresenter with the activity and activityListener, calls init and adds
 * the presenter's view. The BasePlayFragment playback callbacks (updateMeta, updateState,
 * updateServiceConnected, updateServiceDisconnected) are passed straight to the presenter. Before
 * onCreateView runs the presenter is null, so these calls are dropped, not queued. btnLayer shows
 * while the panel is expanded; tapping it hides the button and posts a close-sliding-fragment
 * event.
 */
package com.talderex.radio.newview.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.newview.presenter.MySharedSongsPresenter;
import com.talderex.radio.ui.BasePlayFragment;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.PanelListener;
import com.talderex.radio.utils.StaticsUtils;

public class MySharedSongsFragment extends BasePlayFragment implements PanelListener, View.OnClickListener {

    private MySharedSongsPresenter mySharedSongsPresenter;
    private TextView tvTitle;
    private RelativeLayout rlBack;
    private RelativeLayout rlActionBar;
    private Button btnLayer;

    private LinearLayout llContainer;

    public static MySharedSongsFragment newInstance() {
        return new MySharedSongsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_shared_songs, container, false);
        llContainer = (LinearLayout) view.findViewById(R.id.ll_container);
        rlActionBar = view.findViewById(R.id.rlActionBar);
        btnLayer = view.findViewById(R.id.btnLayer);
        tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.my_share_songs));
        rlBack = view.findViewById(R.id.rl_back_arrow);
        rlBack.setOnClickListener(this);
        // The action bar is hidden here unconditionally; no argument exists to show it.
        rlActionBar.setVisibility(View.GONE);
        // activityListener comes from BasePlayFragment and is handed to the presenter when it is
        // built.
        mySharedSongsPresenter = new MySharedSongsPresenter(getActivity(), activityListener);
        mySharedSongsPresenter.init();
        llContainer.addView(mySharedSongsPresenter.getView());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume records one view event.
        StaticsUtils.recordEvent(getContext() , "My_share_song_view");
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.rl_back_arrow) {
            getActivity().finish();
        }
    }

    @Override
    public void onPanelCollapsed() {
        btnLayer.setVisibility(View.GONE);
    }

    @Override
    public void onPanelExpanded() {
        btnLayer.setVisibility(View.VISIBLE);
        // The click listener is set again on every expand and replaces the earlier one.
        btnLayer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                btnLayer.setVisibility(View.GONE);
                FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_CLOSE_SLIDING_FRAGMENT));
            }
        });
    }

    @Override
    public void updateMeta(String sid, String sha1, String url, boolean completed, boolean withActionBar) {
        // The presenter is null until onCreateView, so a playback update that arrives first is
        // dropped and not replayed later.
        if (mySharedSongsPresenter == null) {
            return;
        }
        mySharedSongsPresenter.updateMeta(sid, sha1, url, completed, withActionBar);
    }

    @Override
    public void updateState(boolean isPlaying) {
        // Same null guard: a play-state change before the view exists is ignored.
        if (mySharedSongsPresenter == null) {
            return;
        }
        mySharedSongsPresenter.updateState(isPlaying);
    }

    @Override
    public void updateServiceConnected() {
        // A service connection reported before the view exists is ignored.
        if (mySharedSongsPresenter == null) {
            return;
        }
        mySharedSongsPresenter.updateServiceConnected();
    }

    @Override
    public void updateServiceDisconnected() {
        // A service disconnection reported before the view exists is ignored.
        if (mySharedSongsPresenter == null) {
            return;
        }
        mySharedSongsPresenter.updateServiceDisconnected();
    }
}
