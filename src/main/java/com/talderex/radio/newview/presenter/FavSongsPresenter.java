/*
 * Shows the user's collected song lists in pages of 100 and lets the user open, batch-edit or
 * uncollect them. init builds the list view, wires its callbacks to this presenter and fetches the
 * first page. fetchData sets listeners on one shared ApiTaskUtils, and onSuccess either replaces
 * or appends through setData depending on isLoadMore. updateStart moves the mStart offset and
 * computes whether more pages exist. A confirmed long-press removes the item on the server and
 * then locally, stepping mStart and total back by one. A sort event on FMBus swaps in a reordered
 * list.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.apimodel.SimpleProgrammes;
import com.talderex.radio.dialogfragment.AlertDialogFragment;
import com.talderex.radio.dialogfragment.DialogResultListener;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.newview.interfaces.LoadMoreListener;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.interfaces.OnItemLongClickListener;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.view.MyFavListView;
import com.talderex.radio.newview.view.adapter.MyFavSongListAdapter;
import com.talderex.radio.ui.programme.ProgrammeUtils;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.FileUtils;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.ProgrammeRecordUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class FavSongsPresenter extends BasePresenter<SimpleProgrammes> implements LoadMoreListener, OnItemClickListener,
        OnItemLongClickListener,View.OnClickListener {

    /**
     * Bundle key under which the sort event carries the reordered SimpleProgrammes.
     */
    public static final String SORTED_ENTITY = "sorted_entity";

    /**
     * Offset of the next page. It only grows in updateStart and drops by one for each successful
     * delete.
     */
    private int mStart = 0;
    private int pageLimit = 100;
    /**
     * Server-reported count of collected lists from the last successful page; also decremented on
     * delete and shown in the header.
     */
    private int total;
    private int loadCount;

    private ApiTaskUtils<SimpleProgrammes> apiTaskUtils;
    /**
     * True from loadMore until that page's success or failure is handled; it decides append versus
     * replace and which failure UI is shown.
     */
    private boolean isLoadMore;
    private EmptyEntity emptyEntity;


    public FavSongsPresenter(Context context) {
        super(context);
    }

    public void init() {
        this.mView = new MyFavListView(mContext);
        FMBus.getInstance().register(this);
        getImplementView().setLoadMoreListener(this);
        getImplementView().setOnItemClickListener(this);
        getImplementView().setOnItemLongClickListener(this);
        getImplementView().setOnBatchClickListener(this);
        // Retry from the empty or error view. After a failed first load this still fetches from 0,
        // because mStart only advances on success.
        getImplementView().onReloadNet(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchData(mStart, pageLimit);
            }
        });
        apiTaskUtils = new ApiTaskUtils<>(mContext);
        fetchData(mStart, pageLimit);
    }


    /**
     * Listeners are set on the shared apiTaskUtils again for each request. They read isLoadMore
     * when they fire, not when they are set.
     */
    private void fetchData(final int start, final int limit) {
        apiTaskUtils.setPreparListener(new ApiTaskUtils.PrepareListener() {
            @Override
            public void onPre() {
                loading();
            }
        });
        apiTaskUtils.setFinallyListener(new ApiTaskUtils.FinallyListener() {
            @Override
            public void onFinally() {
                hideLoadingView();
            }
        });
        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception ex) throws RuntimeException {
                // A failed page-turn keeps the rows already shown and only ends the load-more
                // state; a failed first load shows the empty view.
                if (isLoadMore) {
                    isLoadMore= false;
                    getImplementView().loadMoreCompleted(false);
                } else {
                    showNoData();
                }
            }
        });
        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<SimpleProgrammes>() {
            @Override
            public SimpleProgrammes call() throws Exception{
                return FMApp.getFMApp().getFmApi().getCollectProgramme(start, limit);
            }
        }, new ApiTaskUtils.SuccessListener<SimpleProgrammes>() {
            @Override
            public void onSuccess(SimpleProgrammes simpleProgrammes) throws Exception{
                // An empty result returns before updateStart, so mStart keeps its value. An empty
                // page-turn keeps the shown list and stops further loading; otherwise the empty
                // view is shown.
                if (simpleProgrammes.programmes.isEmpty()){
                    if (isLoadMore) {
                        isLoadMore = false;
                        ((MyFavListView)mView).isHasMoreData(false);
                        getImplementView().loadMoreCompleted(true);
                        return;
                    }
                    emptyEntity = new EmptyEntity(R.drawable.ic_empty_view_no_collect,
                            mContext.getString(R.string.empty_view_not_data));
                    getImplementView().noDataView.setData(emptyEntity);
                    showNoData();
                    return;
                }
                // updateStart and setData both run before isLoadMore is cleared, so they still see
                // whether this was a page-turn: setData appends and the saved count is skipped.
                updateStart(simpleProgrammes);
                setData(simpleProgrammes);
                isLoadMore = false;

                getImplementView().loadMoreCompleted(true);
            }
        });
    }





    /**
     * Worked example with total 250: the first page makes mStart 100 and more data exists; the
     * second makes it 200; the third makes it 300 ≥ 250, so loading stops.
     */
    private void updateStart(SimpleProgrammes data) {
        if (data == null) {
            return;
        }
        ++loadCount;
        mStart += pageLimit;
        total = data.total;
        if (mStart >= total) {
            ((MyFavListView)mView).isHasMoreData(false);
        } else {
            ((MyFavListView)mView).isHasMoreData(true);
        }
        // Only a first load writes the count through FileUtils, so page-turns don't rewrite it.
        if (!isLoadMore) {
            FileUtils.saveFavProgrammeCount(mContext, total);
        }
    }




    @Override
    public void showNoData() {
        mView.showNoData();
    }

    @Override
    public void setData(SimpleProgrammes dataEntity) {
        // Appends during a page-turn. Otherwise it replaces the whole list, which is also how the
        // sort event applies its reordered list.
        if (isLoadMore) {
            getImplementView().addData(dataEntity);
        } else {
            mView.setData(dataEntity);
        }
    }



    /**
     * Fetches the page starting at mStart, which after deletes is lower than the number of pages
     * times 100.
     */
    public void loadMore() {
        isLoadMore = true;
        fetchData(mStart, pageLimit);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_batch_operation) {
            if (getImplementView() != null && getImplementView().getFavAdapter() != null) {
                List<SimpleProgramme> simpleProgrammes = getImplementView().getFavAdapter().getData();
                // Hands the adapter's current list to the batch screen; the false flag is passed
                // as is.
                UIUtils.startSongListBatchOperateActivity(mContext,(ArrayList) simpleProgrammes,false);
            }
        }
    }

    @Override
    public void onItemClick(int position, View view) {
        StaticsUtils.recordEvent(mContext,"MyCollectionSongListSelected");
        SimpleProgramme simpleProgramme = ((MyFavListView)mView).getFavAdapter().getItem(position);
        // isUserMake is false when the item or its creator is missing; otherwise it depends on the
        // creator id.
        boolean isUserMake = (simpleProgramme != null && simpleProgramme.creator != null)
                ? ProgrammeUtils.checkIsUserMake(simpleProgramme.creator.id)
                : false;

        if (simpleProgramme != null){
            ProgrammeRecordUtils.recordUserActionCommon(simpleProgramme.id, 0);
        }
        UIUtils.startProgrammeInfo((Activity)mContext, false, false,
                MediaPlaybackService.PLAYBACKLIST_TYPE_COLLECT_PROGRAMME,
                simpleProgramme, isUserMake, false, 1);
    }

    @Override
    public void onItemLongClick(int position, View v) {
        showConfirmDialog(position);
    }

    private void showConfirmDialog(int position) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(
                (FragmentActivity) mContext);

        builder.setMessage(R.string.collect_programme_cancel).setCancelable(true)
                .setListener(new DialogResultListener() {
                    @Override
                    public void onDialogResult(int m, int result, Bundle extras) {
                         // Only the positive button deletes; any other result leaves the list as
                         // it is.
                         if(result==Dialog.BUTTON_POSITIVE){
                             doDeleteTask(position);
                         }
                    }
                });

        builder.create().show((FragmentActivity) mContext);
    }

    /**
     * The id is read when the dialog is confirmed. The item is looked up again in the adapter
     * when the server answers, because the list may have changed in the meantime.
     */
    private void doDeleteTask(final int position) {
        final SimpleProgramme item = ((MyFavListView)mView).getFavAdapter().getItem(position);
        int id = item.id;
        delApiTask.fetchDataFromNet(new ApiTaskUtils.CallListener<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return FMApp.getFMApp().getFmApi().unCollectProgramme(id);
            }
        }, new ApiTaskUtils.SuccessListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) throws Exception {
                boolean currentCollection = result;
                if (currentCollection) {
                    MyFavSongListAdapter adapter = getImplementView().getFavAdapter();
                    int index = adapter.getData().indexOf(item);
                    if (index < 0) {
                        return;
                    }
                    adapter.removeItem(index);
                    // Each local removal shifts the server list down by one. Example: after one
                    // page mStart is 100; deleting one row makes it 99, so the next fetch starts
                    // at 99 and the item that moved into that slot is not skipped.
                    mStart --;
                    total --;
                    // Refreshes the header count and switches to the empty view when the last list
                    // is gone.
                    updateHeaderViewCount(total);
                } else {
                    Toaster.showShort((Activity) mContext, R.string.uncollect_programme_failed);
                }
            }
        });
        delApiTask.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception ex) throws RuntimeException {
                LogUtils.e("Exception===>" + ex.getMessage());
                Toaster.showShort((Activity) mContext, R.string.uncollect_programme_failed);
            }
        });

    }

    private void updateHeaderViewCount(int count) {
        getImplementView().updateHeaderViewCount(count);
        // The empty entity is built only if the initial load never built one, so it is set on the
        // no-data view once.
        if (count <= 0) {
            if (emptyEntity == null) {
                emptyEntity = new EmptyEntity(R.drawable.ic_empty_view_no_collect,
                        mContext.getString(R.string.empty_view_not_data));
                getImplementView().noDataView.setData(emptyEntity);
            }
            showNoData();
        }
    }

    /**
     * Separate task for deletes, so an uncollect request does not replace the listeners of a page
     * fetch on apiTaskUtils.
     */
    ApiTaskUtils<Boolean> delApiTask = new ApiTaskUtils<>(mContext);

    private MyFavListView getImplementView() {
        // Returns null if mView is not a MyFavListView; init always makes it one.
        return mView instanceof MyFavListView ? (MyFavListView) mView : null;
    }

    @Override
    public void updatePlayState(int state) {

    }

    public void onEventMainThread(FMBus.BusEvent event) {
        if (event.eventId ==FMBus.BUS_ID_COLLECT_SONG_LIST_SORTED){
            // Ignores sort events whose bundle has no entity under SORTED_ENTITY.
            SimpleProgrammes simpleProgrammes  = event.data.getParcelable(SORTED_ENTITY);
            if (simpleProgrammes != null){
                setData(simpleProgrammes);
            }
        }
    }

    /**
     * The view is destroyed before mContext is cleared and the bus registration is dropped.
     */
    public void onDestroy() {
        getImplementView().onDestroy();
        this.mContext = null;
        FMBus.getInstance().unregister(this);
    }
}
