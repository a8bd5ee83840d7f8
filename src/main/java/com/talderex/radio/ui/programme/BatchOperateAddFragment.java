/*
 * Lists the song lists to which a batch of selected songs can be added, under a title showing how
 * many songs were chosen. A BatchOperateAddPresenter built from the fragment arguments supplies
 * the view placed in the container. The presenter reloads when FMBus reports that a song list was
 * made. While the sliding panel is expanded, an overlay button is shown that posts the close event
 * when tapped.
 */
package com.talderex.radio.ui.programme;

import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talderex.radio.R;
import com.talderex.radio.newview.presenter.BatchOperateAddPresenter;
import com.talderex.radio.ui.BaseFragment;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.PanelListener;

import java.util.ArrayList;

public class BatchOperateAddFragment extends BaseFragment implements View.OnClickListener, PanelListener {
    private LinearLayout llContainer;
    private Button btnLayer;
    private TextView tvTitle;
    private BatchOperateAddPresenter presenter;

    public static BatchOperateAddFragment newInstance(String songListId, ArrayList<String> songIdList) {
        BatchOperateAddFragment fragment = new BatchOperateAddFragment();
        Bundle args = new Bundle();
        args.putString(AddSongsToSongListActivity.TARGET_SONGLIST_ID, songListId);
        args.putStringArrayList(AddSongsToSongListActivity.SONGID_LIST, songIdList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_songs, null, false);
        llContainer = (LinearLayout) view.findViewById(R.id.ll_container);
        btnLayer = (Button) view.findViewById(R.id.btnLayer);

        // Must come before initPresenter, which writes the title into the tvTitle found here.
        initActionBar(view);

        initPresenter();

        // initPresenter has already called init on the presenter before its view is requested and
        // added here.
        llContainer.addView(presenter.getView());

        // Stays registered until onDestroy, so make-song-list events reach onEventMainThread.
        FMBus.getInstance().register(this);
        return view;
    }

    private void initActionBar(View view) {
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        RelativeLayout backArrow = (RelativeLayout) view.findViewById(R.id.rl_back_arrow);

        TextPaint tp = tvTitle.getPaint();
        tp.setFakeBoldText(true);
        backArrow.setOnClickListener(this);
    }

    private void initPresenter() {
        Bundle bundle = getArguments();
        String songListId = bundle.getString(AddSongsToSongListActivity.TARGET_SONGLIST_ID);
        ArrayList<String> songIds = bundle.getStringArrayList(AddSongsToSongListActivity.SONGID_LIST);

        presenter = new BatchOperateAddPresenter(getActivity(), songListId, songIds);
        presenter.init();

        // The title count is the size of the song id list, so 12 selected songs put 12 into the
        // format string; the activity starts this fragment only with a non-empty list.
        tvTitle.setText(String.format(getString(R.string.operate_add_songs_count), songIds.size()));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_back_arrow) {
            getActivity().finish();
        }
    }

    public void onEventMainThread(FMBus.BusEvent event) {
        if (event.eventId == FMBus.BUS_ID_MAKE_SONG_LIST) {
            // A song-list-made event makes the presenter reload its data; other events are
            // ignored.
            presenter.refreshData();
        }
    }

    @Override
    public void onPanelCollapsed() {
        btnLayer.setVisibility(View.GONE);
    }

    @Override
    public void onPanelExpanded() {
        btnLayer.setVisibility(View.VISIBLE);
        // A tap hides the overlay and posts the close-sliding-fragment event for its listeners.
        btnLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnLayer.setVisibility(View.GONE);
                FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_CLOSE_SLIDING_FRAGMENT));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FMBus.getInstance().unregister(this);
    }
}
