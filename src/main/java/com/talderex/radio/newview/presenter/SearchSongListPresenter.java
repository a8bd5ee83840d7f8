/*
 * Shows a paged list of programmes that match a search query, opens a programme on tap, and
 * removes it from the user's collection after a confirmed long press. init creates the
 * SearchSongListView, registers this presenter as its load-more, click and long-click listener,
 * shows loading and requests the first page. fetchData sends each request; on success, updateStart
 * moves the shared offset mStart forward by pageLimit and setData either replaces the list or
 * appends to it according to isLoadMore. A confirmed server-side removal takes the item out of the
 * adapter and moves mStart back by one, so the next page is not shifted. An empty or failed first
 * page shows the no-data view, whose reload button retries at the current offset while the device
 * is online.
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
import com.talderex.radio.apimodel.SearchProgrammes;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.dialogfragment.AlertDialogFragment;
import com.talderex.radio.dialogfragment.DialogResultListener;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.newview.interfaces.LoadMoreListener;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.interfaces.OnItemLongClickListener;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.view.SearchSongListView;
import com.talderex.radio.newview.view.adapter.SearchSongListAdapter;
import com.talderex.radio.ui.programme.ProgrammeUtils;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.ProgrammeRecordUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.utils.UIUtils;
import com.google.gson.JsonObject;

public class SearchSongListPresenter extends BasePresenter<SearchProgrammes> implements LoadMoreListener,
                                                                    OnItemClickListener,
                                                                    OnItemLongClickListener  {

    /**
     * Page size sent as the limit, and also the amount that mStart grows after each successful
     * page.
     */
    private int pageLimit = 30;
    /**
     * Server offset for the next page; it goes up by pageLimit per page and down by one per
     * removed programme.
     */
    private int mStart = 0;
    /**
     * True only while a load-more request is in flight; it selects append versus replace and the
     * matching failure path.
     */
    private boolean isLoadMore;
    private int loadCount;
    private String query;
    private ApiTaskUtils<SearchProgrammes> apiTaskUtils;
    /**
     * Un-collect requests go through their own task object, which returns the server's Boolean
     * result.
     */
    ApiTaskUtils<Boolean> delApiTask;

    public SearchSongListPresenter(Context context,String query) {
        super(context);
        delApiTask = new ApiTaskUtils<>(mContext);
        this.query = query;
    }

    @Override
    public void init() {
        // No reload handler is registered here; the no-data view gets one only when showNoData
        // runs.
        mView = new SearchSongListView(mContext);
        getImplementView().setLoadMoreListener(this);
        getImplementView().setOnItemClickListener(this);
        getImplementView().setOnItemLongClickListener(this);
        apiTaskUtils = new ApiTaskUtils<>(mContext);
        // Shows the loading state before the first page is requested.
        loading();
        fetchData(mStart, pageLimit);
    }

    private void fetchData(int start, int limit) {
        // Installed again on each request: a failed load-more only ends the footer loading with a
        // failure, while a failed first load falls back to the no-data view.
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

        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<SearchProgrammes>() {
            @Override
            public SearchProgrammes call() throws Exception {
                return FMApp.getFMApp().getFmApi().searchProgramme(query, start, limit);
            }
        }, new ApiTaskUtils.SuccessListener<SearchProgrammes>() {
            @Override
            public void onSuccess(SearchProgrammes data) throws Exception {
                // A null or empty load-more page keeps the shown list and stops further loading; on
                // a first load it shows the empty view. mStart is left unchanged.
                if (data == null || data.programmes == null || data.programmes.isEmpty()) {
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
                // The offset is moved before setData, so whether more data exists reflects the
                // page just received.
                updateStart(data);
                setData(data);
                // Reset only after setData, which reads it to decide whether to append.
                isLoadMore = false;
                getImplementView().loadMoreCompleted(true);

            }
        });
    }

    /**
     * For example, with total 45 and pageLimit 30, the first page moves mStart to 30, which is
     * below 45, so more is allowed; the second page moves it to 60 and loading more stops.
     */
    private void updateStart(SearchProgrammes data) {
        if (data == null) {
            return;
        }

        loadCount++;
        mStart += pageLimit;
        int total = data.total;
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
        // Each time the empty view appears, the reload tap is rebound: it does nothing while
        // offline, otherwise it refetches at the current mStart and shows loading inside the
        // no-data view.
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
    public void setData(SearchProgrammes data) {
        // A load-more page is added after the existing rows; any other page replaces the whole
        // list.
        if (isLoadMore) {
            getImplementView().addData(data);
        } else {
            mView.setData(data);
        }
    }

    @Override
    public void loadMore() {
        // Must be set before fetchData so the handlers treat the result as an additional page.
        isLoadMore = true;
        fetchData(mStart, pageLimit);
    }

    @Override
    public void onItemClick(int position, View view) {
        // This event is logged on every tap, before the item is checked.
        StaticsUtils.recordEvent(mContext, "MyCollectionSongListSelected");
        final SimpleProgramme programme = getImplementView().getSearchSongListAdapter().getItem(position);
        if (programme == null) {
            return;
        }
        // isUserMake is true only when the programme has a creator whose id
        // ProgrammeUtils.checkIsUserMake accepts.
        boolean isUserMake = programme != null &&
                programme.creator != null && ProgrammeUtils.checkIsUserMake(programme.creator.id);
        if (programme != null) {
            ProgrammeRecordUtils.recordUserActionCommon(programme.id, 0);
        }
        // Opens the programme screen with the collect-programme playback list type and passes the
        // isUserMake result along.
        UIUtils.startProgrammeInfo((Activity) mContext,  false, true,
                MediaPlaybackService.PLAYBACKLIST_TYPE_COLLECT_PROGRAMME, programme, isUserMake, false, 2);
        JsonObject object = new JsonObject();
        object.addProperty("content", query);
        object.addProperty("id", programme.id);
        // The search step is logged with search_type 2 after the programme screen has been
        // started.
        object.addProperty("search_type", 2);
        StaticsUtils.recordEvent(mContext, "search_next_step", object);
    }

    @Override
    public void onItemLongClick(int position, View view) {
        showConfirmDialog(position);

    }

    /**
     * The confirmation dialog can be cancelled; only the positive button leads to doDeleteTask.
     */
    private void showConfirmDialog(final int position){
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder((FragmentActivity)mContext);
        builder.setMessage(R.string.collect_programme_cancel)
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
        // The programme object is kept so the success handler can find its current index, even if
        // the list changed while the request ran.
        final SimpleProgramme item = getImplementView().getSearchSongListAdapter().getItem(position);
        final int id = item.id;
        delApiTask.fetchDataFromNet(new ApiTaskUtils.CallListener<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return FMApp.getFMApp().getFmApi().unCollectProgramme(id);
            }
        }, new ApiTaskUtils.SuccessListener<Boolean>() {
            @Override
            public void onSuccess(Boolean data) throws Exception {
                // The server's Boolean decides the outcome: true removes the row and moves mStart
                // back, false keeps the row and shows the failure toast.
                if(data){
                    SearchSongListAdapter adapter = getImplementView().getSearchSongListAdapter();
                    /* 检测异常 */
                    int index = adapter.getData().indexOf(item);
                    if (index < 0) {
                        return;
                    }
                    adapter.removeItem(index);
                    // Keeps the next page aligned, since the server list is now one shorter before
                    // the current offset; for example, with 60 loaded and one removed, the next
                    // request starts at 59.
                    mStart--;
                }else{
                    Toaster.showShort((Activity)mContext, R.string.uncollect_programme_failed);
                }
            }
        });

        delApiTask.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                // On an exception the row stays, and the message is logged before the failure
                // toast is shown.
                LogUtils.e("Exception===>"+e.getMessage());
                Toaster.showShort((Activity)mContext, R.string.uncollect_programme_failed);
            }
        });
    }

    /**
     * Returns null until init has assigned a SearchSongListView, so the presenter's view calls
     * depend on init having run first.
     */
    private SearchSongListView getImplementView() {
        if (mView instanceof SearchSongListView) {
            return (SearchSongListView) mView;
        }

        return null;
    }

    /**
     * Releases the view, then clears the presenter's context reference.
     */
    public void onDestroy() {
        getImplementView().onDestroy();
        mContext = null;
    }


}
