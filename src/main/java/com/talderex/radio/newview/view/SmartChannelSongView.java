/*
 * Renders one channel group as a titled two-column vertical grid of song channels, spaced by a
 * grid decoration of space_list_item pixels. findView must run before the other methods, since it
 * creates the list and adapter they use. produceHead and produceContent then read groupName and
 * chls from the inherited data entity. updatePlayState and setItemClickListener only forward to
 * that adapter.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.R;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.ChannelGroupEntity;
import com.talderex.radio.newview.view.adapter.ChannelSongAdapter;
import com.talderex.radio.newview.view.adapter.SmartBaseAdapter;

/**
 * Channel block Song
 */
public class SmartChannelSongView extends BaseSmartListView<ChannelGroupEntity> {

    private TextView tvTitle;

    private SmartRecyclerView srvContent;
    private SmartBaseAdapter smartBaseAdapter;

    private final int spanCount = 2;

    public SmartChannelSongView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_channel_song;
    }

    @Override
    protected void findView(View view) {
        tvTitle = view.findViewById(R.id.tv_title);

        srvContent = view.findViewById(R.id.srv_content);
        smartBaseAdapter = new ChannelSongAdapter(mContext);
        srvContent.setAdapter(smartBaseAdapter);

        SmartGridLayoutManager gridLayoutManager = new SmartGridLayoutManager(mContext, spanCount);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);

        // Spacing comes from space_list_item, cast to int so fractional pixels are dropped, and is
        // laid out for the same 2 columns in the vertical direction.
        GridItemDecoration gridItemDecoration = new GridItemDecoration((int) mContext.getResources().getDimension(R.dimen.space_list_item), spanCount, RecyclerView.VERTICAL);

        srvContent.setLayoutManager(gridLayoutManager);
        srvContent.addItemDecoration(gridItemDecoration);
        srvContent.setScrollEnable(scrollEnable);
    }

    @Override
    public void produceHead() {
        String title = TextUtils.isEmpty(data.groupName) ? "" : data.groupName;
        // A null or empty group name becomes "", so the title is cleared instead of keeping its
        // previous text.
        tvTitle.setText(title);
    }

    @Override
    public void produceContent() {
        // Hands the whole chls list to the adapter; how an empty or null list behaves depends on
        // the adapter's setData.
        smartBaseAdapter.setData(data.chls);
    }

    @Override
    public void produceFoot() {

    }

    @Override
    public void showNoData() {

    }

    @Override
    public void loading() {
    }

    @Override
    protected void resetScrollEnable() {
        srvContent.setScrollEnable(scrollEnable);
    }

    @Override
    public void updatePlayState(int playState) {
        smartBaseAdapter.updatePlayState(playState);
    }

    @Override
    public void setItemClickListener(OnItemClickListener listener) {
        // Returns quietly if findView has not run yet, so a listener set that early is not kept.
        if(smartBaseAdapter == null){
            return;
        }
        smartBaseAdapter.setOnItemClickListener(listener);
    }
}
