/*
 * Shows a paged list of albums that match a search query, and lets the user remove an album from
 * their collection with a long press. init creates the SearchRecordView, registers this presenter
 * as its load-more, click and long-click listener, and requests the first page. Each request goes
 * through fetchData, whose success handler advances mStart and then replaces or appends to the
 * list depending on isLoadMore. mStart is the server offset that loading and deleting share: each
 * page adds pageLimit and each confirmed removal subtracts one, so the next page starts in the
 * right place. An empty or failed first page switches to the no-data view, whose reload button
 * repeats the request at the current offset.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.album.AlbumItem;
import com.talderex.radio.apimodel.search.album.SearchAlbum;
import com.talderex.radio.dialogfragment.AlertDialogFragment;
import com.talderex.radio.dialogfragment.DialogResultListener;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.newview.interfaces.LoadMoreListener;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.interfaces.OnItemLongClickListener;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.view.SearchRecordView;
import com.talderex.radio.newview.view.adapter.SearchRecordAdapter;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.utils.UIUtils;
import com.google.gson.JsonObject;

public class SearchRecordPresenter extends BasePresenter<SearchAlbum> implements LoadMoreListener,
                                                                    OnItemClickListener,
                                                                    OnItemLongClickListener {

    /**
     * Page size sent as the limit, and also the step added to mStart after each page.
     */
    private int pageLimit = 30;
    /**
     * Offset of the next page to request; it starts at 0 and falls below a multiple of pageLimit
     * after deletions.
     */
    private int mStart = 0;
    /**
     * Set by loadMore and cleared once a response is handled; it decides between appending and
     * replacing and which failure path runs.
     */
    private boolean isLoadMore;
    private int loadCount;
    private String searchQuery;
    private ApiTaskUtils<SearchAlbum> apiTaskUtils;
    /**
     * A separate task object for un-collect requests, so the listeners set for a delete stay apart
     * from those on the search task.
     */
    ApiTaskUtils delApiTask;

    public SearchRecordPresenter(Context context, String query) {
        super(context);
        delApiTask = new ApiTaskUtils<>(mContext);
        this.searchQuery = query;
    }

    @Override
    public void init() {
        mView = new SearchRecordView(mContext);
        getImplementView().setLoadMoreListener(this);
        getImplementView().setOnItemClickListener(this);
        getImplementView().setOnItemLongClickListener(this);
        // Initial reload handler; showNoData later installs its own handler, which also checks
        // connectivity.
        getImplementView().onReloadNet(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchData(mStart, pageLimit);
            }
        });
        apiTaskUtils = new ApiTaskUtils<>(mContext);
        loading();
        fetchData(mStart, pageLimit);
    }

    private void fetchData(int start, int limit) {
        // The fail listener is set again on each request: a failed load-more only ends the footer
        // loading, while a failed first load shows the no-data view.
        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                if (isLoadMore) {
                    isLoadMore = false;
                    getImplementView().loadMoreCompleted(false);
                } else {
                    showNoData();
                }
                e.printStackTrace();
            }
        });

        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<SearchAlbum>() {
            @Override
            public SearchAlbum call() throws Exception {
                return FMApp.getFMApp().getFmApi().searchAlbum(searchQuery, start, limit);
            }
        }, new ApiTaskUtils.SuccessListener<SearchAlbum>() {
            @Override
            public void onSuccess(SearchAlbum data) throws Exception {
                // A null or empty load-more page keeps the shown list and stops further loading; on
                // a first load it shows the empty view. mStart is left unchanged.
                if (data == null || data.getItems() == null || data.getItems().isEmpty()) {
                    if (isLoadMore) {
                        isLoadMore = false;
                        getImplementView().isHasMoreData(false);
                        getImplementView().loadMoreCompleted(true);
                        return;
                    }
                    showNoData();
                    EmptyEntity emptyEntity = new EmptyEntity(R.drawable.ic_empty_view_no_collect,
                            mContext.getString(R.string.empty_view_not_data));
                    getImplementView().noDataView.setData(emptyEntity);
                    return;
                }

                if (getImplementView().noDataView != null) {
                    getImplementView().noDataView.hideNoDataView();
                }
                // mStart is advanced before setData, so whether more data exists is decided from
                // the new offset.
                updateStart(data);
                setData(data);
                // Cleared only after setData, because setData reads it to choose between appending
                // and replacing.
                isLoadMore = false;
                getImplementView().loadMoreCompleted(true);

            }
        });
    }

    /**
     * For example, with total 75 and pageLimit 30 the offset becomes 30, 60 and then 90, and only
     * the third page reaches the total, so loading more stops after three pages.
     */
    private void updateStart(SearchAlbum data) {
        if (data == null) {
            return;
        }

        loadCount++;
        mStart += pageLimit;
        int total = data.getTotal();
        if (mStart >= total) {
            getImplementView().isHasMoreData(false);
        } else {
            getImplementView().isHasMoreData(true);
        }
    }

    @Override
    public void loading() {
        mView.loading();
    }

    @Override
    public void updatePlayState(int music_state) {

    }

    @Override
    public void showNoData() {
        getImplementView().showNoData();
        // Replaces the reload handler: while offline a tap does nothing, otherwise it retries at
        // the current mStart and shows loading in the no-data view.
        getImplementView().onReloadNet(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkManager.isConnected(mContext)) {
                    return;
                }
                fetchData(mStart, pageLimit);
                getImplementView().noDataView.startLoading();
            }
        });
    }

    @Override
    public void setData(SearchAlbum data) {
        // A load-more page is appended to the albums already shown; any other page replaces them.
        if (isLoadMore) {
            getImplementView().addData(data);
        } else {
            getImplementView().setData(data);
        }
    }

    @Override
    public void loadMore() {
        // Set before fetchData so that the success and failure handlers treat the response as an
        // extra page.
        isLoadMore = true;
        fetchData(mStart, pageLimit);
    }

    @Override
    public void onItemClick(int position, View view) {
        // The event is recorded on every tap, even when the item turns out to be null.
        StaticsUtils.recordEvent(mContext, "MyCollectionAlbumSelected");
        final AlbumItem data = getImplementView().getSearchRecordAdapter().getItem(position);
        if (data == null) {
            return;
        }

        String id = data.id;
        String ssid = data.ssid;
        // The album screen opens, and the search step is logged with search_type 3, only when both
        // id and ssid are non-empty.
        if (id != null && ssid != null && !id.isEmpty() && !ssid.isEmpty()) {
            UIUtils.startAlbumActivity((Activity) mContext, id, ssid, 5);
            JsonObject object = new JsonObject();
            object.addProperty("content", searchQuery);
            object.addProperty("id", data.id);
            object.addProperty("search_type", 3);
            StaticsUtils.recordEvent(mContext, "search_next_step", object);
        }
    }

    @Override
    public void onItemLongClick(int position, View view) {
        showConfirmDialog(position);
    }

    /**
     * The delete runs only when the dialog returns the positive button; cancelling does nothing.
     */
    private void showConfirmDialog(final int position){
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder((FragmentActivity)mContext);
        builder.setMessage(R.string.collect_album_cancel)
            .setCancelable(true)
            .setListener(new DialogResultListener() {
            @Override
            public void onDialogResult(int requestCode, int resultCode, Bundle data) {
                if(resultCode == DialogInterface.BUTTON_POSITIVE){
                    doDeleteTask(position);
                }
            }
        });
        builder.create().show((FragmentActivity)mContext);
    }

    private void doDeleteTask(final int position){
        // The item itself is captured, not only its position, so the success handler can look it
        // up again after the request completes.
        final AlbumItem item = getImplementView().getSearchRecordAdapter().getItem(position);
        final String id = item.getRealId();
        delApiTask.fetchDataFromNet(new ApiTaskUtils.CallListener() {
            @Override
            public Object call() throws Exception {
                FMApp.getFMApp().getFmApi().unCollectAlbums(id);
                return null;
            }
        }, new ApiTaskUtils.SuccessListener() {
            @Override
            public void onSuccess(Object data) throws Exception {
                SearchRecordAdapter adapter = getImplementView().getSearchRecordAdapter();
                /* 检测异常 */
                int index = adapter.getData().indexOf(item);
                if (index < 0) {
                    return;
                }
                adapter.removeItem(index);
                // One fewer album now comes before the next page on the server, so the offset
                // drops by one; for example, with 30 loaded and one removed, the next page starts
                // at 29.
                mStart--;
            }
        });

        delApiTask.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                // A failed request keeps the item in the list; it only logs the message and shows
                // a toast.
                LogUtils.e("Exception===>"+e.getMessage());
                Toaster.showShort((Activity)mContext, R.string.uncollect_album_failed);
            }
        });
    }

    /**
     * Returns null until init has put a SearchRecordView into mView, so every view call above
     * depends on init having run.
     */
    private SearchRecordView getImplementView() {
        if (mView instanceof SearchRecordView) {
            return (SearchRecordView) mView;
        }

        return null;
    }

    /**
     * Releases the view first, then drops the context reference that this presenter holds.
     */
    public void onDestroy() {
        getImplementView().onDestroy();
        mContext = null;
    }


}
