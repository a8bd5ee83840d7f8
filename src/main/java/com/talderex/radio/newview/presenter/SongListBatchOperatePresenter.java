/*
 * Drives the screen where a user reorders or deletes song lists, with isUserMake choosing between
 * the server calls for created lists and for collected lists. A row delete callback stores the
 * list id and row position and shows a confirmation dialog. The dialog result then triggers the
 * matching delete or uncollect request, which on success removes the row from the adapter and
 * posts a bus event. sortSongList sends the adapter's current order as a pipe-joined id string and
 * closes the activity once the server accepts it. Each of the four requests calls loading() first
 * and hides the loading view in its finally listener.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.ProgrammeCreations;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.apimodel.SimpleProgrammes;
import com.talderex.radio.dialogfragment.AlertDialogFragment;
import com.talderex.radio.dialogfragment.DialogResultListener;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.view.BaseView;
import com.talderex.radio.newview.view.CustomToasts;
import com.talderex.radio.newview.view.SongListBatchOperateView;
import com.talderex.radio.ui.programme.SongListBatchOperateAdapter;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.Toaster;

import java.util.List;

/**
 * 听单的编辑界面，使用SongListBatchOperateView和 SongListBatchOperateAdapter
 */

public class SongListBatchOperatePresenter extends BaseBatchPresenter<SimpleProgramme>
        implements DialogResultListener,
        SongListBatchOperateAdapter.ItemDelListener {
    /**
     * Request code given to the confirmation dialog and checked in onDialogResult, so only an OK
     * from this dialog starts a delete.
     */
    private static final int REQUEST_DELETE_SONG = 1;

    //传入的类型是否是用户创建的听单
    private boolean isUserMake;
    /**
     * Id and adapter row of the item waiting for confirmation. delItem sets them and the delete
     * requests read them, so a second delItem before the dialog closes replaces the first.
     */
    private int songListId;
    private int position;

    /**
     * Calls init straight away, so the view exists as soon as the presenter is constructed.
     */
    public SongListBatchOperatePresenter(Context context, boolean isUserMake) {
        super(context);
        this.isUserMake = isUserMake;

        init();
    }

    @Override
    public void init() {
        // The view starts from the base class's emptyEntity, and this presenter registers itself
        // as the row delete listener.
        mView = new SongListBatchOperateView(mContext, emptyEntity);
        SongListBatchOperateView songListBatchOperateView = (SongListBatchOperateView) mView;
        songListBatchOperateView.setOnItemDelListener(this);
    }

    @Override
    protected void loadData(Callback<SimpleProgramme> callback) {

    }

    @Override
    protected BaseView initBottomView() {
        return null;
    }

    @Override
    protected void setBottomClickListener() {

    }

    @Override
    protected void setBottomData(int selectAllCount) {

    }

    @Override
    public void setData(List<SimpleProgramme> data) {
        mView.setData(data);
        // A toast with the limit tip appears only at 100 or more entries: 99 entries show none,
        // 100 show it.
        if (data != null && data.size() >= 100) {
            CustomToasts.MakeText(mContext, mContext.getText(R.string.toast_programme_limit_tip)).show();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 排序听单
     */
    public void sortSongList() {
        SongListBatchOperateView songListBatchOperateView = (SongListBatchOperateView) mView;
        List<SimpleProgramme> programmes = songListBatchOperateView.adapter.getData();

        // With nothing left to order, the screen closes without sending any request.
        if (programmes == null || programmes.isEmpty()) {
            ((Activity) mContext).finish();
            return;
        }

        // Created lists and collected lists are reordered by different server calls.
        if (isUserMake) {
            sortMakeSongList();
        } else {
            sortCollectSongList();
        }
    }

    @Override
    public void delItem(int songListId, int position) {
        // Only stores the target and asks for confirmation; nothing is deleted until the dialog
        // returns OK.
        this.songListId = songListId;
        this.position = position;
        showDeleteDialog();
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, Bundle bundle) {
        // Cancel, or a result for another request code, leaves the list unchanged.
        if (requestCode == REQUEST_DELETE_SONG && resultCode == Activity.RESULT_OK) {
            if (isUserMake) {
                removeSongList();
            } else {
                unCollectSongList();
            }
        }
    }

    private void showDeleteDialog() {
        // Only the message differs between the two list kinds; both dialogs use the same cancel
        // and confirm labels and cannot be dismissed without a choice.
        String alertMsg = isUserMake ? mContext.getString(R.string.delete_selected_song_list) :
                mContext.getString(R.string.collect_programme_cancel);
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder((FragmentActivity) mContext);
        builder.setRequestCode(REQUEST_DELETE_SONG)
                .setMessage(alertMsg)
                .setHasCancelOk(true)
                .setShowTitle(false)
                .setCancel(R.string.delete_cancel)
                .setOk(R.string.delete_comfirm)
                .setCancelable(false)
                .setListener(this)
                .create()
                .show((FragmentActivity) mContext);
    }

    /**
     * Deletes a user-created list. On success it posts BUS_ID_DELETE_SONG_LIST and removes the row
     * at the stored position; on failure it shows a delete-failed toast.
     */
    private void removeSongList() {
        loading();
        ApiTaskUtils apiTaskUtils = new ApiTaskUtils<>(mContext);
        apiTaskUtils.fetchDataFromNet(() -> FMApp.getFMApp().getFmApi().deleteSongList(songListId), result -> {
                    // 删除成功
                    FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_DELETE_SONG_LIST));
                    SongListBatchOperateView operateView = (SongListBatchOperateView) mView;
                    operateView.adapter.onItemDismiss(position);
                }
        );
        apiTaskUtils.setFailListener((Exception e) ->
                Toaster.showShort((Activity) mContext, R.string.delete_programme_failed));
        apiTaskUtils.setFinallyListener(this::hideLoadingView);
    }

    //取消收藏的听单
    private void unCollectSongList() {
        loading();
        ApiTaskUtils<Boolean> apiTaskUtils = new ApiTaskUtils<>(mContext);
        apiTaskUtils.fetchDataFromNet(() -> FMApp.getFMApp().getFmApi().unCollectProgramme(songListId),
                (ApiTaskUtils.SuccessListener<Boolean>) result -> {
                    // The server answers with a Boolean: true removes the row and posts the
                    // uncollect event, false only shows a toast.
                    if (result) {
                        //取消成功后
                        SongListBatchOperateView operateView = (SongListBatchOperateView) mView;
                        operateView.adapter.onItemDismiss(position);

                        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_UNCOLLECT_SONG_LIST));
                    } else {
                        Toaster.showShort((Activity) mContext, R.string.collect_programme_failed);
                    }
                });

        apiTaskUtils.setFinallyListener(this::hideLoadingView);
    }

    /**
     * 排序用户创建的听单
     */
    private void sortMakeSongList() {
        // Sends the new order of created lists. Success posts the sorted event and closes the
        // screen; failures are passed to ErrorHandler.
        loading();
        ApiTaskUtils<ProgrammeCreations> apiTaskUtils = new ApiTaskUtils<>(mContext);
        apiTaskUtils.fetchDataFromNet(() -> FMApp.getFMApp().getFmApi().sortSongList(getSongListIds()),
                (ApiTaskUtils.SuccessListener<ProgrammeCreations>) result -> {
                    FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_MAKE_SONG_LIST_SORTED));
                    ((Activity) mContext).finish();
                });

        apiTaskUtils.setFailListener((Exception e) -> ErrorHandler.handleException((Activity) mContext, e));
        apiTaskUtils.setFinallyListener(this::hideLoadingView);
    }

    /**
     * 排序用户收藏的听单
     */
    private void sortCollectSongList() {
        loading();
        // Works like sortMakeSongList, but the sorted result returned by the server is put in a
        // Bundle under "sorted_entity" and posted with the event, so listeners receive the new
        // order.
        ApiTaskUtils<SimpleProgrammes> apiTaskUtils = new ApiTaskUtils<>(mContext);
        apiTaskUtils.fetchDataFromNet(() -> FMApp.getFMApp().getFmApi().sortCollectedSongList(getSongListIds()),
                (ApiTaskUtils.SuccessListener<SimpleProgrammes>) result -> {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("sorted_entity", result);
                    FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_COLLECT_SONG_LIST_SORTED, bundle));
                    ((Activity) mContext).finish();
                });

        apiTaskUtils.setFailListener((Exception e) -> ErrorHandler.handleException((Activity) mContext, e));
        apiTaskUtils.setFinallyListener(this::hideLoadingView);
    }


    /**
     * Joins ids in adapter order with "|" and drops the trailing separator: ids 5, 9 and 12 give
     * "5|9|12|" and then "5|9|12". A null or empty list gives an empty string.
     */
    private String getSongListIds() {
        SongListBatchOperateView songListBatchOperateView = (SongListBatchOperateView) mView;
        List<SimpleProgramme> programmes = songListBatchOperateView.adapter.getData();
        StringBuilder builder = new StringBuilder();
        if (programmes != null && !programmes.isEmpty()) {
            int len = programmes.size();
            for (int i = 0; i < len; i++) {
                builder.append(programmes.get(i).id);
                builder.append("|");
            }
        }
        return builder.length() > 0 ? builder.subSequence(0, builder.length() - 1).toString() :
                builder.toString();
    }
}
