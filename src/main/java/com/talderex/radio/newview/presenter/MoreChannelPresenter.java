/*
 * Shows channel genre groups in a MoreChannelView and starts playback of a tapped channel; the
 * view is created in setData rather than init, so each setData call builds a fresh view.
 */
package com.talderex.radio.newview.presenter;

import android.content.Context;
import android.view.View;

import com.talderex.radio.apimodel.Channels;
import com.talderex.radio.newview.model.GenreGroupsEntity;
import com.talderex.radio.newview.utils.ChannelPlayHelper;
import com.talderex.radio.newview.view.MoreChannelView;
import com.talderex.radio.ui.PlayActivityListener;
import com.talderex.radio.utils.ServiceUtils;

public class MoreChannelPresenter extends BasePresenter<GenreGroupsEntity> {
    public MoreChannelPresenter(Context context){
        super(context);
    }

    @Override
    public void init() {

    }

    /**
     * Casts mView to MoreChannelView, so it expects setData to have run first.
     */
    @Override
    public void updatePlayState(int state) {
        ((MoreChannelView) mView).updatePlayState(state);
    }

    @Override
    public void loading() {

    }

    @Override
    public void showNoData() {

    }

    @Override
    public void setData(GenreGroupsEntity data) {
        mView = new MoreChannelView(mContext);
        this.dataEntity = data;
        mView.setData(data);
        ((MoreChannelView) mView).setOnLabelClickListener(new MoreChannelView.OnLabelClickListener() {
            @Override
            public void click(View view, int position) {
                // Each label carries its Channels.Channel as the view tag.
                Channels.Channel ch =  (Channels.Channel)view.getTag();
                // Tapping the channel that is already playing, matched by id, does nothing.
                if(ServiceUtils.isPlaying() && ServiceUtils.getPlayListId() == ch.id){
                    return;
                }
                // mContext is cast to PlayActivityListener, so the context passed in must
                // implement it.
                ChannelPlayHelper.playHz(mContext, ch, ((PlayActivityListener) mContext));
            }
        });
    }


}
