/*
 * Loads a song list's programme from the network for batch selection, and deletes the chosen songs
 * once the user confirms. loadData hands the base class's callback to fetchDataFromNet, which
 * shows loading, requests the programme detail for batchParams.listId and passes its songs to the
 * callback. A click on the remove button opens a confirmation dialog whose result comes back
 * through onDialogResult, and a positive answer runs removeSongs. The delete request sends the
 * selected song ids, finishes the hosting activity and posts the deleted items on FMBus. mContext
 * is cast to Activity and FragmentActivity, so it must be one.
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
import com.talderex.radio.apimodel.BatchParams;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.apimodel.song.AddSongsResult;
import com.talderex.radio.dialogfragment.AlertDialogFragment;
import com.talderex.radio.dialogfragment.DialogResultListener;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.view.SongsBatchOperateBottomView;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.FMBus;

import java.util.ArrayList;
import java.util.List;

public class BatchOperateSongsPresenter extends BaseBatchOperatePresenter<OfflineSong> implements View.OnClickListener,
        DialogResultListener {
    /**
     * Request code given to the delete confirmation dialog and matched in onDialogResult to pick
     * out its result.
     */
    private static final int REQUEST_DELETE_SONG = 1;


    public BatchOperateSongsPresenter(Context context, BatchParams batchParams) {
        super(context, batchParams);
    }


    @Override
    protected void loadData(final BaseBatchPresenter.Callback<OfflineSong> callback) {
        fetchDataFromNet(callback);
    }

    @Override
    protected void setBottomClickListener() {
        ((SongsBatchOperateBottomView)bottomView).setConfirmClickListener(this);
    }

    @Override
    protected void setBottomData(int size) {
        bottomView.setData(size);
    }

    private void fetchDataFromNet(final BaseBatchPresenter.Callback<OfflineSong> callback) {
        loading();
        // Each load builds its own task. Failures go to ErrorHandler and then to the callback so
        // the base class can react, and the finally listener clears the loading view.
        ApiTaskUtils<Programme> getListTask = new ApiTaskUtils<>(mContext);
        getListTask.setFailListener(new ApiTaskUtils.FailListener() {

            @Override
            public void onFail(Exception e) throws RuntimeException {
                ErrorHandler.handleException((Activity) mContext, e);
                callback.onFail(e);
            }
        });
        getListTask.fetchDataFromNet(new ApiTaskUtils.CallListener<Programme>() {

            @Override
            public Programme call() throws Exception {
                // Requests the list by its id as a string, at the bitrate the quality manager
                // picks for online play.
                return FMApp.getFMApp().getFmApi().getProgrammeDetail(
                        String.valueOf(batchParams.listId),
                        FMApp.getFMApp().getQualityManager().getOnlineKbps());
            }
        }, new ApiTaskUtils.SuccessListener<Programme>() {

            @Override
            public void onSuccess(Programme result) throws Exception {
                List<OfflineSong> dataList = result.songs;
                // The callback receives the songs before InitOfflineSongsTask is started on the
                // same list.
                callback.onSuccess(dataList);
                new InitOfflineSongsTask(dataList).execute();
            }
        });
        getListTask.setFinallyListener(new ApiTaskUtils.FinallyListener() {

            @Override
            public void onFinally() {
                hideLoadingView();
            }
        });
    }



    @Override
    public void onClick(View view) {
        // The base class handles its own clicks first; only the remove button is handled here.
        super.onClick(view);
        if(view.getId() == R.id.tv_remove_songs) {
            // When checkSongIds returns true the click ends here and no dialog appears.
            if(checkSongIds()) {
                return;
            }
            showDeleteDialog();
        }
    }


    @Override
     public void onDialogResult(int requestCode, int resultCode, Bundle args) {
        switch (requestCode) {
            case REQUEST_DELETE_SONG:
                // Any other button leaves the list unchanged.
                if (resultCode == Dialog.BUTTON_POSITIVE) {
                    removeSongs();
                }
                break;
        }
    }

    private void showDeleteDialog() {
        // The dialog reports back to this presenter through setListener, tagged with
        // REQUEST_DELETE_SONG.
        new AlertDialogFragment.Builder((FragmentActivity)mContext)
                .setRequestCode(REQUEST_DELETE_SONG)
                        .setMessage(R.string.delete_selected_songs)
                        .setHasCancelOk(true)
                        .setShowTitle(false)
                        .setCancel(R.string.delete_cancel)
                        .setOk(R.string.delete_comfirm)
                        .setCancelable(false)
                        .setListener(this)
                        .create()
                        .show((FragmentActivity)mContext);
    }
    private void removeSongs() {
        // The id string is read from the adapter once, before the request, so the background call
        // sends the selection as it stood when the user confirmed.
        final String strSongIds = selectSongsView.adapter.getSongIdsStr();
        loading();
        ApiTaskUtils<List<AddSongsResult>> deleteSongsTask = new ApiTaskUtils<>(mContext);
        deleteSongsTask.fetchDataFromNet(new ApiTaskUtils.CallListener<List<AddSongsResult>>() {

            @Override
            public List<AddSongsResult> call() throws Exception {
                return FMApp.getFMApp().getFmApi().batchDeleteSong(batchParams.listId,strSongIds);
            }
        }, new ApiTaskUtils.SuccessListener<List<AddSongsResult>>() {

            @Override
            public void onSuccess(List<AddSongsResult> deleteItems) throws Exception {
                ((Activity)mContext).finish();
                // After the hosting activity is finished, the deleted items are packed under
                // DELETE_SONGS_FROM_LIST and posted for any subscriber to
                // BUS_ID_DELETE_SONGS_FROM_LIST.
                Bundle bundle = new Bundle();
                // The cast requires batchDeleteSong to return an ArrayList; any other List type
                // would throw ClassCastException here.
                bundle.putParcelableArrayList("DELETE_SONGS_FROM_LIST", (ArrayList<AddSongsResult>)deleteItems);
                FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_DELETE_SONGS_FROM_LIST, bundle));
            }
        });
        // Hides the loading view shown at the start of removeSongs once the task ends.
        deleteSongsTask.setFinallyListener(new ApiTaskUtils.FinallyListener() {

            @Override
            public void onFinally() {
                hideLoadingView();
            }
        });
    }


}
