/*
 * Shows the user's collected albums in a paged list, opens an album on tap, and uncollects one
 * after a confirmation on long-press. init attaches the view's load-more, click and long-click
 * listeners once and requests the first page of 30. Each non-empty response advances mStart and is
 * then either set into the view or appended to it. Page loads share apiTaskUtils and deletions
 * share delApiTask. A successful deletion removes the row and decrements mStart, so the next page
 * request stays aligned with the server's shortened list.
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
import com.talderex.radio.apimodel.album.Albums;
import com.talderex.radio.dialogfragment.AlertDialogFragment;
import com.talderex.radio.dialogfragment.DialogResultListener;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.newview.interfaces.LoadMoreListener;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.interfaces.OnItemLongClickListener;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.view.MyFavAlbumsView;
import com.talderex.radio.newview.view.adapter.MyFavAlbumAdapter;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.utils.UIUtils;

public class FavAlbumsPresenter extends BasePresenter<Albums> implements LoadMoreListener,
        OnItemClickListener, OnItemLongClickListener {

    private ApiTaskUtils<Albums> apiTaskUtils;
    private int mStart = 0;
    private int pageLimit = 30;
    private boolean isLoadMore;
    private int loadCount;
    private EmptyEntity emptyEntity;
    /**
     * Field initializers run after super(context), so this gets whatever mContext the base
     * constructor set. Every deletion reuses this one instance.
     */
    ApiTaskUtils delApiTask = new ApiTaskUtils<>(mContext);

    public FavAlbumsPresenter(Context context) {
        super(context);
    }

    @Override
    public void init() {
        mView = new MyFavAlbumsView(mContext);
        // getImplementView is non-null only once mView is set just above, so every other method
        // relies on init having run first.
        getImplementView().setLoadMoreListener(this);
        getImplementView().setOnItemClickListener(this);
        getImplementView().setOnItemLongClickListener(this);
        apiTaskUtils = new ApiTaskUtils<>(mContext);
        fetchData(mStart, pageLimit);
    }

    private void fetchData(int start, int limit) {
        apiTaskUtils.setPreparListener(new ApiTaskUtils.PrepareListener() {
            @Override
            public void onPre() {
                // Only the first page (start 0) shows the full-screen loading view. Later pages
                // report their progress through the view's load-more state instead.
                if(start!=0){
                    return;
                }
                loading();
            }
        });
        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                // A failed page-turn keeps the list and reports failure. A failed first load
                // switches to the no-data view with its retry action.
                if(isLoadMore){
                    isLoadMore = false;
                    getImplementView().loadMoreCompleted(false);
                }else {
                    showNoData();
                }
            }
        });

        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<Albums>() {
            @Override
            public Albums call() throws Exception {
                return FMApp.getFMApp().getFmApi().getCollectAlbums(start, limit);
            }
        }, new ApiTaskUtils.SuccessListener<Albums>() {
            @Override
            public void onSuccess(Albums data) throws Exception {
                // An empty page-turn keeps the shown list and stops further loading; otherwise an
                // empty page shows the no-data view. mStart is left unchanged.
                if(data.albums.isEmpty()){
                    if(isLoadMore){
                        isLoadMore = false;
                        getImplementView().isHasMoreData(false);
                        getImplementView().loadMoreCompleted(true);
                        return;
                    }
                    emptyEntity = new EmptyEntity(R.drawable.ic_empty_view_no_collect,
                            mContext.getString(R.string.empty_view_not_data));
                    showNoData();
                    getImplementView().noDataView.setData(emptyEntity);
                }else {
                    if (getImplementView().noDataView != null) {
                        getImplementView().noDataView.hideNoDataView();
                    }
                    // setData reads isLoadMore to choose between appending and replacing, so the
                    // flag is cleared only after it.
                    updateStart(data);
                    setData(data);
                    isLoadMore = false;
                    getImplementView().loadMoreCompleted(true);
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

    private void updateStart(Albums data) {
        if(data == null) return;
        loadCount ++;
        // Example with total 70: mStart becomes 30, 60, 90, and at 90 load-more is switched off.
        // The comparison uses the total from each fresh response.
        mStart += pageLimit;
        if(mStart>=data.total){
            getImplementView().isHasMoreData(false);
        }else {
            getImplementView().isHasMoreData(true);
        }
    }

    @Override
    public void showNoData() {
        mView.showNoData();
        getImplementView().onReloadNet(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkManager.isConnected(mContext)) {
                    return;
                }
                getImplementView().noDataView.startLoading();
                // Once online, a retry re-requests the page at mStart. A tap while offline does
                // nothing.
                fetchData(mStart, pageLimit);
            }
        });
    }

    @Override
    public void updatePlayState(int playState) {

    }


    /**
     * Builds the same empty-collection placeholder that an empty first page uses, without showing
     * it.
     */
    public void setEmptyData(){
        emptyEntity = new EmptyEntity(R.drawable.ic_empty_view_no_collect,
                mContext.getString(R.string.empty_view_not_data));
    }

    @Override
    public void setData(Albums data) {
        // Later item lookups go through the adapter, so no separate copy of the rows is kept here.
        if(isLoadMore){
            getImplementView().addData(data);
        }else {
            mView.setData(data);
        }
    }

    @Override
    public void loadMore() {
        isLoadMore = true;
        fetchData(mStart, pageLimit);
    }

    @Override
    public void onItemClick(int position, View v) {
        StaticsUtils.recordEvent(mContext, "MyCollectionAlbumSelected");
        AlbumItem album = getImplementView().getFavAdapter().getItem(position);
        if (album == null) return;
        String aid = album.id;
        String title = album.ssid;
        // Rows with a missing or empty id or ssid are not opened. ssid is passed as the title
        // argument.
        if(aid == null || title == null || aid.isEmpty() || title.isEmpty()) return;
        UIUtils.startAlbumActivity((Activity)mContext, aid, title, 2);
    }

    @Override
    public void onItemLongClick(int position, View v) {
        showConfirmDialog(position);
    }

    private void showConfirmDialog(int pos) {
        // The album is taken at the long-press: an earlier uncollect that answers while the dialog
        // is open shifts the positions.
        final AlbumItem item = getImplementView().getFavAdapter().getItem(pos);
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(((FragmentActivity) mContext));
        builder.setMessage(R.string.collect_album_cancel)
                .setCancelable(true)
                .setListener(new DialogResultListener()
                {
                    @Override
                    public void onDialogResult(int requestCode, int resultCode, Bundle data)
                    {
                        // Only the positive button deletes. Cancelling or dismissing the dialog
                        // leaves the album in place.
                        if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                            doDeleteTask(item);
                        }
                    }
                });
        AlertDialogFragment fragment = builder.create();
        fragment.show(((FragmentActivity) mContext));
    }

    private void doDeleteTask(final AlbumItem item) {
        // The server call uses getRealId(), not the id field that onItemClick uses.
        String id = item.getRealId();
        delApiTask.fetchDataFromNet(new ApiTaskUtils.CallListener() {
            @Override
            public Object call() throws Exception {
                FMApp.getFMApp().getFmApi().unCollectAlbums(id);
                return null;
            }
        }, new ApiTaskUtils.SuccessListener() {
            @Override
            public void onSuccess(Object data) throws Exception {
                MyFavAlbumAdapter adapter = getImplementView().getFavAdapter();
                // The list may have changed by the time the request returns, so the item is
                // looked up again. An item no longer shown is ignored.
                int index = adapter.getData().indexOf(item);
                if (index < 0) {
                    return;
                }
                adapter.removeItem(index);
                // Example: with 30 albums loaded, mStart is 30. After one is removed, the server's
                // album at old position 30 moves to 29, so mStart 29 fetches it instead of
                // skipping it.
                mStart--;
            }
        });
        delApiTask.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                // On failure the row stays, the message is logged and a short toast is shown.
                LogUtils.e("Exception===>"+e.getMessage());
                Toaster.showShort((Activity) mContext, R.string.uncollect_album_failed);
            }
        });
    }

    /**
     * Returns null until init has set mView.
     */
    private MyFavAlbumsView getImplementView(){
        return mView instanceof MyFavAlbumsView ? (MyFavAlbumsView)mView:null;
    }

    /**
     * Tears down the view and then clears mContext, so nothing that uses the context should run
     * after this.
     */
    public void onDestroy(){
        getImplementView().onDestroy();
        mContext = null;
    }
}
