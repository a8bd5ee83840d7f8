/*
 * Lets the user select songs that have finished downloading and delete them. loadData reads the
 * completed songs synchronously from downloaderManager. The remove button first checks the
 * selection and then shows a confirm dialog. A positive result runs RemoveSongsTask, which builds
 * the remaining list and deletes the selected downloads off the main thread. The adapter then
 * takes the remaining list, and an empty list closes the screen. The offline button is hidden
 * after the base init, since every listed song is already downloaded.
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
import com.talderex.radio.dialogfragment.AlertDialogFragment;
import com.talderex.radio.dialogfragment.DialogResultListener;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.DownloaderManagerNew;
import com.talderex.radio.newdb.cache.OfflineSongCacheSearchHelper;
import com.talderex.radio.newview.view.SongsBatchOperateBottomView;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.programme.SelectSongsAdapter;

import java.util.ArrayList;
import java.util.List;

public class BatchOperateOfflinePresenter extends BaseBatchOperatePresenter<OfflineSong>
        implements View.OnClickListener,DialogResultListener {


    /**
     * onDialogResult uses this code to recognise the result of the delete dialog.
     */
    private static final int REQUEST_DELETE_SONG = 1;

    public BatchOperateOfflinePresenter(Context context, BatchParams batchParams) {
        super(context, batchParams);
    }

    @Override
    protected void loadData(Callback<OfflineSong> callback) {
        List<OfflineSong> offlineSongs = getOfflineSongs();
        callback.onSuccess(offlineSongs);
    }

    private List<OfflineSong> getOfflineSongs() {
        // Reads only completed downloads, synchronously on the calling thread.
        return downloaderManager.getCompletedSongsFromDB();
    }

    @Override
    public void init() {
        super.init();
        ((SongsBatchOperateBottomView) bottomView).hideOfflineButton();
    }

    @Override
    protected void setBottomData(int songNo) {
        bottomView.setData(songNo);
    }

    @Override
    protected void setBottomClickListener() {
        ((SongsBatchOperateBottomView) bottomView).setConfirmClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The base class handles the shared buttons first. The remove button is then handled here.
        super.onClick(view);

        switch (view.getId()){
            case R.id.tv_remove_songs:
                // When checkSongIds returns true, nothing is selected, so no dialog is shown.
                if (checkSongIds()) {
                    return;
                }
                showDeleteDialog();
                break;
        }
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, Bundle args) {
        // Only the positive button of this dialog removes songs; the cancel button does nothing.
        if (requestCode == REQUEST_DELETE_SONG && resultCode == Dialog.BUTTON_POSITIVE) {
            removeSongs();
        }
    }

    private void showDeleteDialog() {
        // The dialog cannot be cancelled, so the user must pick a button. mContext must be a
        // FragmentActivity.
        new AlertDialogFragment.Builder((FragmentActivity) mContext)
                .setRequestCode(REQUEST_DELETE_SONG)
                .setMessage(R.string.delete_selected_songs)
                .setHasCancelOk(true)
                .setShowTitle(false)
                .setCancel(R.string.delete_cancel)
                .setOk(R.string.delete_comfirm)
                .setCancelable(false)
                .setListener(this)
                .create().show((FragmentActivity) mContext);
    }

    private void removeSongs() {
        final DownloaderManagerNew downloaderManagerNew = FMApp.getFMApp()
                .getDownloaderManagerNew();
        new RemoveSongsTask(downloaderManagerNew).execute();

    }

    /**
     * Removes the selected songs from copies of the adapter's lists, then deletes the downloads in
     * one call; the adapter takes the remaining songs on the main thread.
     */
    private class RemoveSongsTask extends SafeAsyncTask<List<OfflineSong>>{

        /**
         * The manager that performs the file deletion once the loop has collected the selected
         * songs.
         */
        private DownloaderManagerNew downloaderManagerNew;

        public RemoveSongsTask(DownloaderManagerNew downloaderManagerNew){
            this.downloaderManagerNew = downloaderManagerNew;
        }

        @Override
        protected void onPreExecute() throws Exception {
            loading();
        }

        @Override
        public List<OfflineSong> call() throws Exception {
            // Copies the state and data lists, so the adapter's own lists are not changed while
            // the task runs.
            SelectSongsAdapter selectSongsAdapter = selectSongsView.adapter;
            List<Boolean> songIdList = new ArrayList<>(selectSongsAdapter.getSongStateList());
            List<OfflineSong> dataGroup = new ArrayList<>(selectSongsAdapter.getData());
            List<OfflineSong> delSongs = new ArrayList<>();
            int length = songIdList.size();
            // Walks backwards so that remove(i) does not shift unvisited indices. Example: states
            // [true,false,true] over songs A,B,C remove C at i=2 and A at i=0, leaving dataGroup
            // [B] and delSongs [C,A].
            for(int i=length-1; i>=0; i--) {
                if (songIdList.get(i)) {
                    OfflineSong song = dataGroup.get(i);
                    delSongs.add(song);
                    songIdList.remove(i);
                    dataGroup.remove(i);
                    // sid must parse as an integer. Otherwise the task stops in onException with
                    // the shown list unchanged and no download deleted.
                    OfflineSongCacheSearchHelper.delete(Integer.valueOf(song.sid));
                }
            }
            // All selected songs are deleted in one call after the loop, following their per-song
            // cache deletes.
            downloaderManagerNew.deleteSongs(delSongs);
            return dataGroup;
        }

        @Override
        protected void onException(Exception ex) throws RuntimeException {
            // A failure only hides the loading view; the adapter keeps its current lists.
            hideLoadingView();
            ex.printStackTrace();
        }

        @Override
        protected void onSuccess(List<OfflineSong> unSelectedList) throws Exception {
            super.onSuccess(unSelectedList);
            hideLoadingView();
            SelectSongsAdapter selectSongsAdapter = selectSongsView.adapter;
            // The adapter takes the unselected songs. If none remain, the screen closes. Otherwise
            // select-all is cleared and the count is reset to 0, because no row is selected any
            // more.
            selectSongsAdapter.setData(unSelectedList);
            if (selectSongsAdapter.getData().isEmpty()) {
                ((Activity) mContext).finish();
            } else {
                selectSongsAdapter.notifyDataSetChanged();
                ((SongsBatchOperateBottomView) bottomView).changeSelectAll(false);
                setBottomDataChange(0);
            }
        }

    }

}
