/*
 * Shows one channel group as a singer list and plays the tapped channel. Each setData call builds
 * a new SmartChannelSingerView, stores the entity, fills the view and wires item clicks, so
 * position N plays chls[N] through ChannelPlayHelper. updatePlayState forwards to the list view,
 * and init, showNoData and loading do nothing.
 */
package com.talderex.radio.newview.presenter;

import android.content.Context;
import android.view.View;

import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.ChannelGroupEntity;
import com.talderex.radio.newview.utils.ChannelPlayHelper;
import com.talderex.radio.newview.view.BaseSmartListView;
import com.talderex.radio.newview.view.SmartChannelSingerView;
import com.talderex.radio.ui.PlayActivityListener;

public class ChannelSingerPresenter extends BasePresenter<ChannelGroupEntity> {

    public ChannelSingerPresenter(Context context) {
        super(context);
        init();
    }

    public void setData(ChannelGroupEntity dataEntity) {
        // mView is assigned only here, so updatePlayState needs setData to have run first.
        mView = new SmartChannelSingerView(mContext);
        this.dataEntity = dataEntity;
        mView.setData(dataEntity);
        setItemClickListener();
    }

    @Override
    public void updatePlayState(int position) {
        ((BaseSmartListView) mView).updatePlayState(position);
    }

    private void setItemClickListener() {
        ((BaseSmartListView) mView).setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // The click position indexes chls directly, and mContext must implement
                // PlayActivityListener for the cast.
                ChannelPlayHelper.playHz(mContext, dataEntity.chls.get(position), (PlayActivityListener) mContext);
            }
        });
    }

    @Override
    public void init() {

    }

    @Override
    public void showNoData() {

    }

    @Override
    public void loading() {

    }
}
