/*
 * Builds a ListHeadBannerView in the constructor through init. setData ignores its argument and
 * passes null to the view, and the loading, empty and play-state callbacks do nothing.
 */
package com.talderex.radio.newview.presenter;

import android.content.Context;

import com.talderex.radio.newview.view.ListHeadBannerView;

public class ListHeadBannerPresenter extends BasePresenter {
    public ListHeadBannerPresenter(Context context) {
        super(context);
        init();
    }

    @Override
    public void init() {
        mView = new ListHeadBannerView(mContext);
    }

    @Override
    public void setData(Object item) {
        mView.setData(null);
    }

    @Override
    public void loading() {

    }

    @Override
    public void showNoData() {

    }

    @Override
    public void updatePlayState(int state) {

    }
}
