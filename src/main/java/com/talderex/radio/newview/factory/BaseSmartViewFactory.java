/*
 * Base for screens that fill a container from fetched data, adding a full-size loading view and a
 * tap-to-retry empty view to that container as needed. Subclasses implement fetchDataFromNet and
 * the view-producing hooks. startProducerView is the public entry point that triggers the first
 * fetch.
 */
package com.talderex.radio.newview.factory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.presenter.BasePresenter;
import com.talderex.radio.newview.view.BaseLoadingView;
import com.talderex.radio.newview.view.BaseNoDataView;

import java.util.List;

public abstract class BaseSmartViewFactory<T> {

    protected ViewGroup container;

    protected View headView;

    protected BaseNoDataView noDataView;

    private BaseLoadingView loadingView;

    protected Context context;

    public BaseSmartViewFactory(ViewGroup container) {
        this.container = container;
        // context is taken from the container, so the empty and loading views are built with the
        // container's context.
        this.context = container.getContext();
        noDataView = new BaseNoDataView(context);
        loadingView = new BaseLoadingView(context);
    }

    public void startProducerView() {
        fetchDataFromNet();
    }

    protected abstract void fetchDataFromNet();

    /**
     * Calls hideNoDataView, then appends the empty view as the last child at full width and height
     * and applies margins relative to the container. Tapping the view calls fetchDataFromNet
     * again, so the empty view also works as a retry button.
     */
    protected void showNoData(){
        noDataView.hideNoDataView();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(noDataView.getView(), -1, params);
        noDataView.setMargin(container);
        noDataView.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchDataFromNet();
            }
        });
    }

    protected void setNoDataEntity(EmptyEntity entity){
        noDataView.setData(entity);
    }

    protected void hideNoData(){
        noDataView.hideNoDataView();
    }

    protected abstract void cancelLoadView();

    protected abstract void producerView(List<T> data);

    //添加headView（leadview中的组件）
    protected abstract void produceHeadView();

    //body是channelgrouplist
    protected abstract void produceBodyView(List<T> data);

    protected abstract void setTopMargin(int position, BasePresenter presenter);

    protected void loadingView() {
        // Hides any current loading view first, then appends it as the last child of the container
        // at full size.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        hideLoadingView();
        container.addView(loadingView.getView(), -1, params);
    }

    protected void hideLoadingView(){
        loadingView.hideLoadingView();
    }

    public abstract void onDestroy();

}
