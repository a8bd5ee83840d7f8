/*
 * Builds the channel header view and plays a channel when one of its two header areas is clicked.
 * The constructor creates the view through init. setData stores the channel group, fills the view
 * and registers this presenter as the click listener, so clicks arrive only after data is set.
 * Each area maps to a fixed channel id that is looked up in the group's channel list.
 */
package com.talderex.radio.newview.presenter;

import android.content.Context;
import android.view.View;

import com.talderex.radio.R;
import com.talderex.radio.newview.model.ChannelGroupEntity;
import com.talderex.radio.newview.utils.ChannelPlayHelper;
import com.talderex.radio.newview.view.ChannelHeadView;
import com.talderex.radio.ui.PlayActivityListener;

/**
 * 初始化推荐兆赫和我的兆赫的头部布局
 */
public class ChannelHeadPresenter extends BasePresenter<ChannelGroupEntity> implements View.OnClickListener {
    /**
     * Typed alias of mView, set in init and used for the listener setters.
     */
    ChannelHeadView channelHeadView;

    public ChannelHeadPresenter(Context context) {
        super(context);
        init();
    }

    @Override
    public void updatePlayState(int playId) {
        ((ChannelHeadView) mView).updatePlayState(playId);
    }

    @Override
    public void init() {
        mView = new ChannelHeadView(mContext);
        channelHeadView = (ChannelHeadView) mView;
    }

    @Override
    public void loading() {
        mView.loading();
    }

    @Override
    public void showNoData() {
        mView.showNoData();
    }


    @Override
    public void setData(ChannelGroupEntity channelGroupEntity) {
        this.dataEntity = channelGroupEntity;
        mView.setData(channelGroupEntity);
        channelHeadView.setMyChannelClickListener(this);
        channelHeadView.setRecommendChannelClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_recommend_channel:
                // The recommended area plays the channel with id -10, and the my-channel area
                // plays the one with id 0.
                int tuijianChlId = -10;
                playChannel(tuijianChlId);
                break;
            case R.id.rl_my_channel:
                int collectionId = 0;
                playChannel(collectionId);
        }
    }

    private void playChannel(int id) {
        // Every channel whose id matches is played; if none matches, the click does nothing.
        // mContext must implement PlayActivityListener.
        for (int i = 0; i < dataEntity.chls.size(); i++) {
            if (dataEntity.chls.get(i).id == id) {
                ChannelPlayHelper.playCollectionHz(mContext, dataEntity.chls.get(i), ((PlayActivityListener) mContext));
            }
        }

    }
}
