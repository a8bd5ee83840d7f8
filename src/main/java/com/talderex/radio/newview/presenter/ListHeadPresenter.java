/*
 * Shows the header row for one channel and plays that channel's private programme when the row is
 * tapped. The constructor calls init right away, so the view exists and the click listener is
 * attached before setData or updatePlayState are called.
 */
package com.talderex.radio.newview.presenter;

import android.content.Context;
import android.view.View;

import com.talderex.radio.apimodel.Channels;
import com.talderex.radio.newview.utils.ChannelPlayHelper;
import com.talderex.radio.newview.view.ListHeadView;
import com.talderex.radio.ui.PlayActivityListener;

public class ListHeadPresenter extends BasePresenter<Channels.Channel> implements View.OnClickListener {

    public ListHeadPresenter(Context context) {
        super(context);
        init();
    }

    public void init() {
        this.mView = new ListHeadView(mContext);
        setOnClick(this);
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
    public void setData(Channels.Channel dataEntity) {
        // Stored so that a later click plays the most recently set channel.
        this.dataEntity = dataEntity;
        ((ListHeadView) this.mView).setData(dataEntity);

    }


    private void setOnClick(View.OnClickListener onClickListener) {
        this.mView.getView().setOnClickListener(onClickListener);
    }

    @Override
    public void updatePlayState(int state) {
        ((ListHeadView) mView).updatePlayState(state);
    }

    @Override
    public void onClick(View view) {

       // mContext is cast to PlayActivityListener, so the host context must implement it or the
       // click throws ClassCastException.
       ChannelPlayHelper.playPrivateHz(mContext, dataEntity,(PlayActivityListener) mContext);
    }
}
