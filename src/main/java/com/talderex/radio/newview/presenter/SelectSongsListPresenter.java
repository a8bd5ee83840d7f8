/*
 * Shared paging logic for the song-list pickers: a subclass supplies the request and result
 * handling through the call and success listeners, and this class fetches pages and tracks whether
 * more remain. init builds the view, shows the loading state and requests the first page. loadMore
 * marks the next request as an append and fetches again. Results return through handleSuccess,
 * which advances the offset and then replaces or appends the view's data. The isLoadMore flag, the
 * mStart offset and loadCount are shared state that decide whether a result or a failure affects
 * the whole list or only the load-more state.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.BatchParams;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.newview.interfaces.LoadMoreListener;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.view.SelectSongsListView;
import com.talderex.radio.utils.ErrorHandler;

import java.util.List;

public abstract class SelectSongsListPresenter<T,P> extends BasePresenter<List<T>> implements OnItemClickListener, LoadMoreListener {

    protected SelectSongsListView selectSongsListView;
    protected int mStart = 0;
    protected int pageLimit = 30;
    private boolean isLoadMore;
    private int loadCount;
    protected EmptyEntity emptyEntity;
    protected BatchParams batchParams;
    private ApiTaskUtils.SuccessListener<P> successListener;
    private ApiTaskUtils.CallListener<P> callListener;
    protected int total;

    public SelectSongsListPresenter(Context context, BatchParams batchParams) {
        super(context);
        this.batchParams = batchParams;
    }

    @Override
    public void init() {
        // emptyEntity is passed as it stands at init; handleSuccess later builds its own and
        // pushes it into noDataView.
        mView = new SelectSongsListView(mContext, emptyEntity);
        selectSongsListView = (SelectSongsListView) mView;
        selectSongsListView.setOnItemClickListener(this);
        loading();
        // Both listeners must already be set, as both subclasses do in their constructors, since
        // fetchData hands them to ApiTaskUtils.
        fetchData();
    }

    @Override
    public void updatePlayState(int playState) {

    }

    private void fetchData() {
        // A fresh ApiTaskUtils is created for each request, so each fetch gets its own fail
        // listener.
        ApiTaskUtils<P> apiTaskUtils = new ApiTaskUtils<>(mContext);
        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                ErrorHandler.handleException((Activity) mContext, e);
                // A failed load-more only ends the load-more state with false and keeps the rows
                // already shown; a failed first load switches the view to its no-data state.
                if (isLoadMore) {
                    isLoadMore = false;
                    selectSongsListView.loadMoreCompleted(false);
                } else {
                    showNoData();
                }
            }
        });
        apiTaskUtils.fetchDataFromNet(callListener, successListener);
    }

    public void setCallListener(ApiTaskUtils.CallListener<P> callListener) {
        this.callListener = callListener;
    }

    public void setSuccessListener(ApiTaskUtils.SuccessListener<P> successListener) {
        this.successListener = successListener;
    }

    protected void handleSuccess(List<T> data) {
        // An empty first page shows the no-data view with its own image and message; an empty
        // later page is simply the end. Execution continues in both cases, so the offset and the
        // flag are still updated.
        if (data.isEmpty() && !isLoadMore) {
            emptyEntity = new EmptyEntity(R.drawable.ic_empty_view_no_collect, mContext.getString(R.string.empty_view_not_select_song));
            selectSongsListView.noDataView.setData(emptyEntity);
            showNoData();
        }
        updateStart();
        // setData reads isLoadMore to choose between append and replace, so the flag is cleared
        // only after this call.
        setData(data);
        isLoadMore = false;
        selectSongsListView.loadMoreCompleted(true);
    }

    protected void updateStart() {
        // next page starts after all pages loaded so far
        mStart = (++loadCount) * pageLimit;
        if (mStart >= total) {
            selectSongsListView.isHasMoreData(false);
        } else {
            selectSongsListView.isHasMoreData(true);
        }
    }

    public void setTotal(int total) {
        this.total = total;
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
    public void loadMore() {
        // The flag is set before fetching so that both the success path and the failure path treat
        // this request as an append.
        isLoadMore = true;
        fetchData();
    }

    public void setData(List<SimpleProgramme> programmes) {
        if (isLoadMore) {
            selectSongsListView.addData(programmes);
        } else {
            mView.setData(programmes);
        }
    }

}
