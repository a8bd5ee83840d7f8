/*
 * Shows a programme's shared songs as a vertical list under a header with a song count and a
 * shuffle button, or shows a no-data view when there are no songs. findView wires up the header
 * and the list. setData stores the programme and refreshes the header or the empty state. It
 * builds the adapter on the first call and reuses it after that. Remove, shuffle and item-click
 * listeners are passed on to the adapter or the header.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.component.LayoutHeaderPlaySongList;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.utils.SpaceFooterHelper;
import com.talderex.radio.ui.programme.BaseSongListAdapter;
import com.talderex.radio.ui.programme.SharedSongListAdapter;

public class MySharedSongsView extends BaseView<Programme> {

    private Programme programme;
    private RelativeLayout rlContainer;
    private LayoutHeaderPlaySongList layoutHeaderPlaySongList;
    private RecyclerView recyclerView;
    public SharedSongListAdapter songListAdapter;

    /**
     * Kept here because the adapter may not exist yet when it is set; setData hands it on after
     * every build or refresh of the adapter.
     */
    private BaseSongListAdapter.OnSongRemoveListener onSongRemoveListener;

    public MySharedSongsView(Context context) {
        super(context);
    }

    @Override
    protected void findView(View view) {
        rlContainer = view.findViewById(R.id.ll_container);
        layoutHeaderPlaySongList = view.findViewById(R.id.layoutHeaderPlaySongList);
        layoutHeaderPlaySongList.setShuffleDrawable(R.drawable.action_order_random_selector);
        layoutHeaderPlaySongList.hideBatch();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView = view.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void setData(Programme programme) {
        this.programme = programme;
        setSharedSongsAdapter();
        // Runs after setSharedSongsAdapter, since only then does songListAdapter exist for the
        // listener to be attached to.
        songListAdapter.setOnSongRemoveListener(onSongRemoveListener);
    }

    private void setSharedSongsAdapter() {
        resetShowNoView();
        // On later calls the same adapter just receives the new song list, so the
        // SpaceFooterHelper footer is attached only on the first call.
        if (songListAdapter != null) {
            songListAdapter.setData(programme.songs);
            songListAdapter.notifyDataSetChanged();
            return;
        }
        songListAdapter = new SharedSongListAdapter(mContext, -1, MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE);
        songListAdapter.setData(programme.songs);
        recyclerView.setAdapter(songListAdapter);

        SpaceFooterHelper.setFooter(recyclerView, songListAdapter);
    }

    public void resetShowNoView() {
        // A null programme, a null song list and an empty song list all count as empty: the
        // no-data view is shown and the header is hidden.
        if (null == programme || programme.songs == null || programme.songs.isEmpty()) {
            showNoData();
            layoutHeaderPlaySongList.setVisibility(View.GONE);
        } else {
            if (noDataView != null) {
                noDataView.hideNoDataView();
            }
            // The header count comes from programme.count, not from the size of the songs list.
            layoutHeaderPlaySongList.setSongCount(programme.count);
            layoutHeaderPlaySongList.setVisibility(View.VISIBLE);
        }
    }

    public void setOnSongItemClickListener(OnItemClickListener listener) {
        // A listener passed before the first setData is dropped, because there is no adapter yet
        // to take it.
        if (songListAdapter == null) {
            return;
        }
        songListAdapter.setOnItemClickListener(listener);
    }

    public void setOnShuffleButtonClickListener(LayoutHeaderPlaySongList.OnShuffleButtonClickListener listener) {
        layoutHeaderPlaySongList.setOnShuffleButtonClickListener(listener);
    }

    public void setOnSongRemoveListener(BaseSongListAdapter.OnSongRemoveListener listener) {
        this.onSongRemoveListener = listener;
    }

    @Override
    public void loading() {

    }

    @Override
    public void onReloadNet(View.OnClickListener onClickListener) {
        noDataView.getView().setOnClickListener(onClickListener);
        noDataView.tvActionNew.setOnClickListener(onClickListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_my_shared_songs;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }
}
