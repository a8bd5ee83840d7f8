/*
 * Renders one channel group as a titled two-column vertical grid of channels, with a "more" label
 * that opens the full channel list. findView must run first, because it fills the view fields and
 * creates the adapter that every other method uses. produceHead and produceContent then read the
 * inherited data entity: groupName for the title and chls for the grid items. Scrolling follows
 * the inherited scrollEnable flag, which is applied at build time and applied again by
 * resetScrollEnable.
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
import com.talderex.radio.newview.view.adapter.ChannelHotSortAdapter;
import com.talderex.radio.newview.view.adapter.SmartBaseAdapter;
import com.talderex.radio.utils.UIUtils;

public class SmartChannelHotSortView extends BaseSmartListView<ChannelGroupEntity> implements View.OnClickListener {

    private TextView tvTitle;
    private TextView tvTopMore;

    private SmartRecyclerView srvContent;
    private SmartBaseAdapter smartBaseAdapter;

    /**
     * Two columns; the layout manager and the item decoration both take this value, so they stay
     * in step.
     */
    private final int spanCount = 2;

    public SmartChannelHotSortView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_channel_hot_sort;
    }

    @Override
    protected void findView(View view) {
        tvTitle = view.findViewById(R.id.tv_title);
        tvTopMore = view.findViewById(R.id.tv_top_more);
        tvTopMore.setOnClickListener(this);

        srvContent = view.findViewById(R.id.srv_content);
        smartBaseAdapter = new ChannelHotSortAdapter(mContext);
        srvContent.setAdapter(smartBaseAdapter);

        SmartGridLayoutManager gridLayoutManager = new SmartGridLayoutManager(mContext, spanCount);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);

        // The int cast drops any fractional pixels from the spacing dimension; for example, 12.5
        // becomes 12.
        GridItemDecoration gridItemDecoration = new GridItemDecoration((int) mContext.getResources().getDimension(R.dimen.space_list_item), spanCount, RecyclerView.VERTICAL);

        srvContent.setLayoutManager(gridLayoutManager);
        srvContent.addItemDecoration(gridItemDecoration);
        srvContent.setScrollEnable(scrollEnable);
    }

    @Override
    public void produceHead() {
        // TextUtils.isEmpty is true for both null and "", so a missing or empty group name shows
        // an empty title.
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
        // Until findView has run the adapter is null and the listener is dropped, so attach
        // listeners only after the view is built.
        if(smartBaseAdapter == null){
            return;
        }
        smartBaseAdapter.setOnItemClickListener(listener);
    }

    @Override
    public void onClick(View view) {
        // Only the "more" label registers this view as its click listener, so any other id falls
        // through with no action.
        switch (view.getId()){
            case R.id.tv_top_more:
                UIUtils.startMoreChannelsActivity(mContext);
                break;
        }
    }
}
