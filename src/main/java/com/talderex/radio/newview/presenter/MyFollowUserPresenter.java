/*
 * Loads the list of users the signed-in user follows, page by page, into a MyFollowUserView and
 * lets the user page through it and open an entry. init builds the view, registers this presenter
 * for load-more and item clicks, and starts the first fetch through ApiTaskUtils. Paging state
 * lives in mStart and isLoadMore. mStart moves forward only after a non-empty page. isLoadMore,
 * set by loadMore, decides whether results are appended or replace the rows, and whether an empty
 * or failed result only ends the footer or shows the empty view. refreshData sends the next
 * request back to offset zero.
 */
package com.talderex.radio.newview.presenter;

import android.content.Context;
import android.view.View;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.artist.SimilarArtists;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.newview.interfaces.LoadMoreListener;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.model.TimeLineEditorListEntity;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.view.MyFollowUserView;
import com.talderex.radio.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class MyFollowUserPresenter extends BasePresenter<TimeLineEditorListEntity> implements
        LoadMoreListener, OnItemClickListener {
    /**
     * Set true only by loadMore and cleared on each success or failure outcome, so a later
     * first-page load is not mistaken for an append.
     */
    private boolean isLoadMore;
    private List<SimilarArtists> similarArtistses = new ArrayList<>();
    private int pageLimit = 30;
    /**
     * Offset sent with the next request. It starts at 0, grows by pageLimit after each non-empty
     * page and is reset by refreshData; after two pages of 30 it is 60.
     */
    private int mStart = 0;
    private int loadCount;
    private MyFollowUserView myFollowUserView;
    private ApiTaskUtils<TimeLineEditorListEntity> apiTaskUtils;
    private EmptyEntity emptyEntity;

    public MyFollowUserPresenter(Context context) {
        super(context);
    }

    @Override
    public void init() {
        // mView has to exist before getImplementView is used, because getImplementView returns
        // null for any other view type.
        mView = new MyFollowUserView(mContext);
        myFollowUserView = (MyFollowUserView) mView;
        getImplementView().setLoadMoreListener(this);
        getImplementView().setOnItemClickListener(this);

        // Created before fetchData, which installs its listeners on this instance.
        apiTaskUtils = new ApiTaskUtils<>(mContext);
        fetchData(mStart, pageLimit);
    }

    public void refreshData() {
        // This reset is what restarts paging, since the request reads the field mStart rather than
        // the start argument.
        mStart = 0;
        fetchData(0, pageLimit);
    }

    /**
     * start only decides whether onPre shows the loading indicator; the request itself reads the
     * fields mStart and pageLimit when call runs. The listeners are installed again on every call,
     * so each one sees this call's start.
     */
    private void fetchData(final int start, int limit) {
        apiTaskUtils.setPreparListener(new ApiTaskUtils.PrepareListener() {
            @Override
            public void onPre() {
                // only show the loading indicator for follow-up pages
                if (start != 0) {
                    loading();
                }
            }
        });
        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<TimeLineEditorListEntity>() {
            @Override
            public TimeLineEditorListEntity call() throws Exception {
                return FMApp.getFMApp().getFmApi().getUserLikedUser(mStart, pageLimit);
            }
        }, new ApiTaskUtils.SuccessListener<TimeLineEditorListEntity>() {

            @Override
            public void onSuccess(TimeLineEditorListEntity entity) {
                // A null or empty result on a load-more only ends the footer. On a first load it
                // shows the empty view with its retry action instead of replacing the rows.
                if (entity.result == null || entity.result.isEmpty()) {
                    if (isLoadMore) {
                        isLoadMore = false;
                        getImplementView().loadMoreCompleted(true);
                        return;
                    }
                    emptyEntity = new EmptyEntity(R.drawable.ic_empty_view_no_collect,
                            mContext.getString(R.string.empty_view_not_data));
                    // showNoData installs the retry handler first, then the empty view receives
                    // its icon and text.
                    showNoData();
                    myFollowUserView.noDataView.setData(emptyEntity);
                } else {
                    if (myFollowUserView.noDataView != null) {
                        myFollowUserView.noDataView.hideNoDataView();
                    }
                    // The offset advances only here, so a failed or empty page leaves mStart
                    // unchanged and a retry asks for the same page.
                    updateStart(entity);
                    setData(entity);
                    isLoadMore = false;
                    getImplementView().loadMoreCompleted(true);
                }
            }
        });


        // A failure during load-more marks the footer as failed and keeps the rows. A failure on a
        // first load shows the empty view with its retry action.
        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                if (isLoadMore) {
                    isLoadMore = false;
                    getImplementView().loadMoreCompleted(false);
                } else {
                    showNoData();
                    e.printStackTrace();
                }
            }
        });
        apiTaskUtils.setFinallyListener(new ApiTaskUtils.FinallyListener() {
            @Override
            public void onFinally() {
                hideLoadingView();
            }
        });
    }

    /**
     * Adds one page to the offset and compares it with the server total. With total 45, the first
     * page gives mStart 30, which is below 45, so more data is shown. The second page gives 60,
     * which is at least 45, so the footer stops offering more.
     */
    private void updateStart(TimeLineEditorListEntity entity) {
        if (similarArtistses == null) {
            return;
        }

        loadCount++;
        mStart += pageLimit;
        int total = entity.total;
        if (mStart >= total) {
            ((MyFollowUserView) mView).isHasMoreData(false);
        } else {
            ((MyFollowUserView) mView).isHasMoreData(true);
        }

    }

    @Override
    public void showNoData() {
        mView.showNoData();
        // A retry tap does nothing while offline. Otherwise it fetches again from the current
        // mStart and shows the empty view's spinner.
        myFollowUserView.onReloadNet(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!NetworkManager.isConnected(mContext)) {
                    return;
                }
                fetchData(mStart, pageLimit);
                myFollowUserView.noDataView.startLoading();
            }
        });


    }

    /**
     * Append during load-more, otherwise replace all rows.
     */
    @Override
    public void setData(TimeLineEditorListEntity data) {
        if (isLoadMore) {
            getImplementView().addData(data);
        } else {
            mView.setData(data);
        }
    }


    public void showLayoutFloatingHeader(boolean isShow) {
        ((MyFollowUserView) mView).showLayoutFloatingHeader(isShow);
    }

    @Override
    public void loadMore() {
        // The flag is set before the fetch so that the callbacks take the append path.
        isLoadMore = true;
        fetchData(mStart, pageLimit);
    }

    @Override
    public void onItemClick(int position, View view) {
        // The position indexes the adapter directly, so it must match the adapter's item order.
        String id = getImplementView().myFollowUserListAdapter.getItem(position).id;
        UIUtils.startEditorHomeActivity(mContext, id, 2);

    }


    @Override
    public void updatePlayState(int playState) {

    }

    /**
     * Returns null when mView is not a MyFollowUserView, so callers before init would get null.
     */
    public MyFollowUserView getImplementView() {
        if (mView instanceof MyFollowUserView) {
            return (MyFollowUserView) mView;
        }
        return null;
    }

}
