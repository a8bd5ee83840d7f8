/*
 * Shows the hot ranking channels as a list and plays the clicked one. setData builds a new
 * SmartChannelHotSortView on each call, stores the channel group and attaches the item listener,
 * so init, loading and showNoData have nothing to do.
 */
package com.talderex.radio.newview.presenter;

import android.content.Context;
import android.view.View;

import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.ChannelGroupEntity;
import com.talderex.radio.newview.utils.ChannelPlayHelper;
import com.talderex.radio.newview.view.BaseSmartListView;
import com.talderex.radio.newview.view.SmartChannelHotSortView;
import com.talderex.radio.ui.PlayActivityListener;

/**
 * 展示ListView 热门排行内容
 */
public class ChannelHotSortPresenter extends BasePresenter<ChannelGroupEntity> {

    public ChannelHotSortPresenter(Context context) {
        super(context);
    }


    @Override
    public void setData(ChannelGroupEntity channelGroupEntity) {
        mView = new SmartChannelHotSortView(mContext);
        this.dataEntity = channelGroupEntity;
        mView.setData(channelGroupEntity);
        setItemClickListener();
    }

    @Override
    public void updatePlayState(int playId) {
        ((BaseSmartListView) mView).updatePlayState(playId);
    }

    private void setItemClickListener() {
        ((BaseSmartListView) mView).setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // The click position indexes dataEntity.chls directly, so the view's rows must
                // follow that list's order. mContext must implement PlayActivityListener.
                ChannelPlayHelper.playHz(mContext, dataEntity.chls.get(position),
                        (PlayActivityListener) mContext);
            }
        });
    }

    @Override
    public void init() {

    }

    @Override
    public void loading() {

    }

    @Override
    public void showNoData() {

    }

}
