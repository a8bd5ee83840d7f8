/*
 * A loading indicator view inflated from the loading dialog layout, with no data binding: every
 * BaseView hook here is empty. hideLoadingView takes it out of whatever parent currently holds it.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.talderex.radio.R;

public class BaseLoadingView extends BaseView {

    public BaseLoadingView(Context context) {
        super(context);
    }

    @Override
    protected void findView(View view) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.loading_dialog;
    }


    @Override
    protected ViewGroup getViewGroup() {
        return null;
    }

    @Override
    public void loading() {

    }

    @Override
    public void setData(Object o) {

    }

    @Override
    public void showNoData() {

    }

    public void hideLoadingView() {
        // Without a parent there is nothing to remove; the parent is cast to ViewGroup before
        // removeView.
        if (mView.getParent() != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            parent.removeView(mView);
        }
    }
}
