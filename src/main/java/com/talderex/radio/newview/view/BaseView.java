/*
 * Inflates a subclass's layout during construction and can overlay a BaseNoDataView on it. init
 * asks the subclass for its layout id, parent and view bindings. showNoData adds the empty-state
 * panel once. onReloadNet wires a retry listener into that panel.
 */
package com.talderex.radio.newview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talderex.radio.R;
import com.talderex.radio.newview.interfaces.IView;

public abstract class BaseView<T> implements IView<T> {

    protected Context mContext;
    protected View mView;
    public BaseNoDataView noDataView;
    private ViewGroup container;
    private boolean isShowNoData;
    protected ViewGroup parent;
    /**
     * -1 means no layout id. init rejects that value.
     */
    protected int layoutId = -1;


    public BaseView(Context mContext) {
        this.mContext = mContext;
        init();
    }

    @Override
    public void init() {
        // Runs from the constructor, so getLayoutId and findView run before subclass field
        // initializers.
        layoutId = getLayoutId();
        if (getLayoutId() == -1) {
            throw new NullPointerException(mContext.getString(R.string.string_view_null_warn));
        }
        // Passing false keeps the view unattached. The parent from getViewGroup only supplies
        // layout params.
        mView = LayoutInflater.from(mContext).inflate(layoutId, getViewGroup(), false);
        findView(mView);
    }

    @Override
    public void showNoData() {
        if (isShowNoData) {
            return;
        }
        noDataView = new BaseNoDataView(mContext);
        // mView must be a ViewGroup for this cast to succeed.
        container = (ViewGroup) mView;
        if (noDataView.getView() == null) {
            return;
        }
        if (container == null) {
            return;
        }
        if (isShowNoData) {
            return;
        }
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Index -1 appends the panel last, so it is drawn above the existing children and fills
        // the container.
        container.addView(noDataView.getView(), -1, lp);
        noDataView.setMargin(container);
        // Later calls return at the first check, so the panel is added at most once.
        isShowNoData = true;
    }

    public void onReloadNet(View.OnClickListener onClick) {
        // Call this only after showNoData has added the panel, since noDataView is null before
        // that. The panel and its button share one listener.
        noDataView.getView().setOnClickListener(onClick);
        noDataView.tvActionNew.setOnClickListener(onClick);
    }


    @Override
    public View getView() {
        return mView;
    }

    protected abstract int getLayoutId();

    protected abstract void findView(View view);

    protected abstract ViewGroup getViewGroup();
}
