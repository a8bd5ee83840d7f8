/*
 * Renders one section of an offline page: a title, a vertical list of offline songs or albums, and
 * a "more" button. setData builds a new adapter of the matching kind and installs it with a layout
 * manager. It also records the section type, which later calls use to decide how to cast the
 * adapter. Listeners, play-state updates, paging and removal all go to the current adapter, so
 * they only take effect after setData.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.talderex.radio.R;
import com.talderex.radio.model.OfflineEntity;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.view.adapter.OfflineAlbumListAdapter;
import com.talderex.radio.newview.view.adapter.OfflineSongListAdapter;
import com.talderex.radio.newview.view.adapter.SmartBaseAdapter;

public class OffLineBodyView extends BaseView<OfflineEntity> {
    private TextView titleTxt;
    public RecyclerView recyclerView;
    public SmartBaseAdapter adapter;
    private TextView moreSong;
    private LinearLayout bodyView;
    /**
     * Copied from titleType in setData; 2 selects the album adapter for casts, and 0 selects the
     * song adapter for item-view listeners.
     */
    private int type;
    /**
     * Created and added only once; the null check keeps repeated setData calls from stacking extra
     * spacing on the list.
     */
    private LinearItemDecoration albumItemDecoration;

    public OffLineBodyView(Context context) {
        super(context);
    }


    @Override
    protected void findView(View view) {
        titleTxt = view.findViewById(R.id.tv_off_line_song);
        recyclerView = view.findViewById(R.id.list_off_line_song);
        moreSong = view.findViewById(R.id.tv_more_song);
        bodyView = view.findViewById(R.id.ll_body_view);
    }

    @Override
    public void loading() {

    }

    @Override
    public void setData(OfflineEntity offlineEntity) {
        initAdapter(offlineEntity);
        // type is set only after the adapter is built, so the two always describe the same
        // section.
        type = offlineEntity.titleType;
    }


    private void initAdapter(OfflineEntity offlineEntity) {
        // titleType 0: offline songs, otherwise albums
        if (offlineEntity.titleType == 0) {
            adapter = new OfflineSongListAdapter(mContext, offlineEntity.titleType, this);
        } else {
            adapter = new OfflineAlbumListAdapter(mContext, offlineEntity.titleType, this);
        }
        if (albumItemDecoration == null) {
            albumItemDecoration = new
                    LinearItemDecoration((int) mContext.getResources().getDimension(R.dimen.space_channel_singer_item));
            recyclerView.addItemDecoration(albumItemDecoration);
        }

        // Each call replaces the layout manager and the adapter, so any listeners set on the
        // previous adapter are lost.
        SmartLinearLayoutManager linearLayoutManager = new SmartLinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // With nested scrolling turned off, the list does not pass scroll deltas on to an
        // enclosing scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        // After the items are set, change animations are turned off, so notifyItemChanged from
        // refreshView redraws a row without a cross-fade. The cast relies on the default animator
        // being a SimpleItemAnimator.
        adapter.setData(offlineEntity.listItems);

        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    public void refreshView(int position){
        adapter.notifyItemChanged(position);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        adapter.setOnItemClickListener(itemClickListener);
    }

    public void setMoreSongClickListener(View.OnClickListener clickListener) {
        moreSong.setOnClickListener(clickListener);
    }

    public void setMoreSongText(String str) {
        moreSong.setText(str);
    }

    public void setMoreSongIsVisible(boolean isVisible) {
        if (isVisible) {
            moreSong.setVisibility(View.VISIBLE);
        } else {
            moreSong.setVisibility(View.GONE);
        }
    }

    public void setBodyViewIsVisible(boolean isVisible) {
        if (isVisible) {
            bodyView.setVisibility(View.VISIBLE);
        } else {
            bodyView.setVisibility(View.GONE);
        }
    }


    public void setTitleTxt(String str) {
        titleTxt.setText(str);
    }

    public void setAlbumListItemViewClickListener(OfflineAlbumListAdapter.ItemViewClickListener listener) {
        // Any type other than 2 ignores the listener, so no cast is attempted.
        if (type == 2) {
            ((OfflineAlbumListAdapter)adapter).setItemViewClickListener(listener);
        }
    }
    public void setSongListItemViewClickListener(OfflineSongListAdapter.ItemViewClickListener listener) {
        if (type == 0) {
            ((OfflineSongListAdapter)adapter).setItemViewClickListener(listener);
        }
    }

    public void updatePlayState(int id) {
        adapter.updatePlayState(id);
    }

    public void getMoreData() {
        // Type 2 pages through the album adapter; every other type is cast to the song adapter.
        if (type == 2) {
            ((OfflineAlbumListAdapter)adapter).getMoreData();
        } else {
            ((OfflineSongListAdapter)adapter).getMoreData();
        }
    }

    public void removeData(int pos) {
        if (type == 2) {
            ((OfflineAlbumListAdapter)adapter).removeData(pos);
        } else {
            ((OfflineSongListAdapter)adapter).removeData(pos);
        }
    }

    private void addItemDecoration() {

    }

    @Override
    public void showNoData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_off_line_list_body;
    }

    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }
}
