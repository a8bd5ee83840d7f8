/*
 * Shows a month-by-month timeline loaded from the network and lets the user open a single day's
 * song list from it. Each request goes through one shared ApiTaskUtils, whose prepare, success,
 * fail and finally listeners are set again on every fetchDataFromNet call. The first load passes
 * no month and replaces the content. Scrolling to the end asks for the month named by the last
 * entry in dataEntity and appends the reply to the view. dataEntity is set only by setData, so
 * item clicks and load-more positions are read from it.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.model.TimeLineMonthEntity;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.view.CustomToasts;
import com.talderex.radio.newview.view.TimeLineView;
import com.talderex.radio.newview.view.adapter.TimeLineItemAdapter;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class TimeLinePresenter extends BasePresenter<TimeLineMonthEntity>
        implements TimeLineItemAdapter.InnerAdapterItemClickListener, OnLoadMoreListener, View.OnClickListener {

    /**
     * One helper reused for every request; each fetch replaces its listeners.
     */
    private ApiTaskUtils apiTaskUtils;
    /**
     * The same object as mView, kept under its concrete type so its timeline-specific methods can
     * be called without casting.
     */
    private TimeLineView timeLineView;


    public TimeLinePresenter(Context context) {
        super(context);
    }

    @Override
    public void init() {
        mView = new TimeLineView(mContext);
        timeLineView = (TimeLineView) mView;
        apiTaskUtils = new ApiTaskUtils(mContext);
        // A null month asks for the newest months, and false makes the reply replace whatever is
        // shown.
        fetchDataFromNet(null, false);

        StaticsUtils.recordEvent(mContext, "omnibus_timeline_view");
    }

    /**
     * pubMonth selects which month to request, and isLoadMore decides whether the full loading
     * view appears and whether a non-empty reply replaces or appends to the list.
     */
    private void fetchDataFromNet(String pubMonth, boolean isLoadMore) {
        apiTaskUtils.setPreparListener(new ApiTaskUtils.PrepareListener() {
            @Override
            public void onPre() {
                // Load-more shows progress in the refresh footer instead, so the full loading view
                // appears only for a first load.
                if (!isLoadMore) {
                    loading();
                }
            }
        });
        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<TimeLineMonthEntity>() {
            @Override
            public TimeLineMonthEntity call() throws Exception {
                return FMApp.getFMApp().getFmApi().getTimeLineMonth(pubMonth);
            }
        }, new ApiTaskUtils.SuccessListener<TimeLineMonthEntity>() {
            @Override
            public void onSuccess(TimeLineMonthEntity entity) throws Exception {
                // An empty load-more result keeps the shown months. An empty first load shows the
                // no-data view with its empty-state image.
                if (entity.result.isEmpty()) {
                    if (isLoadMore) {
                        return;
                    }
                    showNoData();
                    EmptyEntity emptyEntity = new EmptyEntity(R.drawable.ic_empty_view_no_collect,
                            mContext.getString(R.string.empty_view_not_data));
                    timeLineView.noDataView.setData(emptyEntity);
                } else {
                    if (isLoadMore) {
                        timeLineView.addData(entity);
                    } else {
                        setData(entity);
                    }
                    // noDataView may not exist yet, so it is hidden only when present.
                    if (timeLineView.noDataView != null) {
                        timeLineView.noDataView.hideNoDataView();
                    }
                }
            }
        });
        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                // A failure shows the no-data view with its reload button, whether it was a first
                // load or a load-more.
                e.printStackTrace();
                showNoData();
            }
        });
        apiTaskUtils.setFinallyListener(new ApiTaskUtils.FinallyListener() {
            @Override
            public void onFinally() {
                // Both the full loading view and the load-more footer are cleared after success or
                // failure.
                hideLoadingView();
                timeLineView.finishLoadMore();
            }
        });
    }

    @Override
    public void showNoData() {
        timeLineView.showNoData();
        // Reload is ignored while offline, so the no-data view stays until a connection exists.
        timeLineView.onReloadNet(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkManager.isConnected(mContext)) {
                    return;
                }
                fetchDataFromNet(null, false);
                // The no-data view shows its own progress while the fresh first load runs.
                timeLineView.noDataView.startLoading();
            }
        });
    }

    @Override
    public void setData(TimeLineMonthEntity dataEntity) {
        // Kept so item clicks and load-more can look up months and days by position.
        this.dataEntity = dataEntity;

        timeLineView.setData(dataEntity);
        // The listeners are registered on every setData call, after the view has its data.
        timeLineView.setInnerItemClickListener(this);
        timeLineView.setRefreshLayoutLoadMoreListener(this::onLoadMore);
        timeLineView.setRlBackArrowClickListener(this);
    }

    @Override
    public void OnInnerAdapterClick(int groupPosition, int itemPosition) {
        // Opening a day needs the network, so offline clicks only show a toast.
        if (!FMApp.getFMApp().getNetworkManager().isConnected(mContext)) {
            CustomToasts.MakeText(mContext, mContext.getResources().getString(R.string.error_no_net)).show();
            return;
        }

        // groupPosition picks the month in result and itemPosition picks the day inside that
        // month.
        String pubDate = dataEntity.result.get(groupPosition).data.get(itemPosition).pubDate;
        UIUtils.startOneDaySongList(mContext, pubDate);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        String nextPubMonth = dataEntity.result
                .get(dataEntity.result.size() - 1).nextPubMonth;
        String lastPubMonth = dataEntity.result
                .get(dataEntity.result.size() - 1).pubMonth;
        // Equal months mean no later month exists. In that case the footer is closed without a
        // request, and the ApiTaskUtils finally listener is not involved.
        if (nextPubMonth.equals(lastPubMonth)) {
            timeLineView.finishLoadMore();
            return;
        }
        fetchDataFromNet(nextPubMonth, true);
    }

    @Override
    public void onClick(View v) {
        // The cast requires the presenter to have been built with an Activity context.
        if (v.getId() == R.id.rl_back_arrow) {
            ((Activity) mContext).finish();
        }
    }

    @Override
    public void updatePlayState(int status) {

    }
}
