/*
 * Renders one channel group as a titled three-column vertical grid of singer channels, with no
 * item spacing and no "more" label. findView fills the title and list fields and builds the
 * adapter. produceHead and produceContent then need the inherited data entity, reading groupName
 * for the title and chls for the items.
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
import com.talderex.radio.newview.view.adapter.ChannelSingerAdapter;
import com.talderex.radio.newview.view.adapter.SmartBaseAdapter;

/**
 * Channel block Singer
 */
public class SmartChannelSingerView extends BaseSmartListView<ChannelGroupEntity> {

    private TextView tvTitle;
    private SmartRecyclerView srvContent;
    private SmartBaseAdapter smartBaseAdapter;

    /**
     * Three columns; unlike the song and hot-sort blocks, no grid decoration is added, so cells
     * sit without extra spacing.
     */
    private final int spanCount = 3;

    public SmartChannelSingerView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_channel_singer;
    }

    @Override
    protected void findView(View view) {
        tvTitle = view.findViewById(R.id.tv_title);

        srvContent = view.findViewById(R.id.srv_content);
        smartBaseAdapter = new ChannelSingerAdapter(mContext);
        srvContent.setAdapter(smartBaseAdapter);

        SmartGridLayoutManager gridLayoutManager = new SmartGridLayoutManager(mContext, spanCount);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);

        srvContent.setLayoutManager(gridLayoutManager);
        // Applies the inherited scrollEnable flag at build time; resetScrollEnable applies the
        // same flag again later.
        srvContent.setScrollEnable(scrollEnable);
    }

    @Override
    public void produceHead() {
        String title = TextUtils.isEmpty(data.groupName) ? "" : data.groupName;
        tvTitle.setText(title);
    }

    @Override
    public void produceContent() {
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
        // Guards calls made before findView, when no adapter exists yet; a listener passed that
        // early is lost and must be set again.
        if(smartBaseAdapter == null){
            return;
        }
        smartBaseAdapter.setOnItemClickListener(listener);
    }
}
