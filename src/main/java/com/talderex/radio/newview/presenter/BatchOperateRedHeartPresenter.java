/*
 * Shows every red-heart song from the local cache for batch selection and, after the user
 * confirms, removes the selected ones from the red-heart set. loadData is synchronous and then
 * starts InitOfflineSongsTask on the same list. For each selected song, removal sends an unlike
 * log, removes the song from the red-heart store and the id cache, posts a delete notification and
 * finishes the screen.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.R;
import com.talderex.radio.apimodel.BatchParams;
import com.talderex.radio.dialogfragment.AlertDialogFragment;
import com.talderex.radio.dialogfragment.DialogResultListener;
import com.talderex.radio.mediaplayer.ActionLogManager;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.cache.SongCacheHelper;
import com.talderex.radio.newview.view.SongsBatchOperateBottomView;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartAddRemoveUtil;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartIdUtils;
import com.talderex.radio.utils.FMBus;

import java.util.List;

public class BatchOperateRedHeartPresenter extends BaseBatchOperatePresenter<OfflineSong>
        implements View.OnClickListener,DialogResultListener {

    /**
     * onDialogResult uses this code to recognise the result of the delete dialog.
     */
    private static final int REQUEST_DELETE_SONG = 1;

    public BatchOperateRedHeartPresenter(Context context, BatchParams batchParams) {
        super(context,batchParams);
    }

    @Override
    protected void loadData(Callback<OfflineSong> callback) {
        List<OfflineSong> offlineSongs = getAllRedHeartSongs();
        callback.onSuccess(offlineSongs);
        // Starts InitOfflineSongsTask only after the callback has received the list.
        new InitOfflineSongsTask(offlineSongs).execute();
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
        super.onClick(view);

        switch (view.getId()){
            case R.id.tv_remove_songs:
                if (checkSongIds()) {
                    //没有选择任何一首歌曲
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
            removeRedHeartSongs();
        }
    }

    private void showDeleteDialog() {
        // The dialog cannot be cancelled, so the user must pick a button. mContext must be a
        // FragmentActivity.
        new AlertDialogFragment.Builder((FragmentActivity) mContext)
                .setRequestCode(REQUEST_DELETE_SONG)
                .setMessage(R.string.delete_selected_heart_songs)
                .setHasCancelOk(true)
                .setShowTitle(false)
                .setCancel(R.string.delete_cancel)
                .setOk(R.string.delete_comfirm)
                .setCancelable(false)
                .setListener(this)
                .create().show((FragmentActivity) mContext);
    }

    private List<OfflineSong> getAllRedHeartSongs() {
        return SongCacheHelper.getAllRedHeartSongs();
    }

    private void removeRedHeartSongs() {

        // Reads the adapter's lists directly. Index i of the state list refers to index i of the
        // data list.
        List<Boolean> selectedList = selectSongsView.adapter.getSongStateList();
        List<OfflineSong> data = selectSongsView.adapter.getData();
        ActionLogManager actionLogManager = ActionLogManager.getInstance();
        for (int i = 0, dataGroupSize = selectedList.size(); i < dataGroupSize; i++) {
            if (selectedList.get(i)) {
                OfflineSong song = data.get(i);
                String sid = song.sid;
                //删除红心记录
                actionLogManager.sendUnLikeActionLog(sid, "", -1);
                RedHeartAddRemoveUtil.removeRedHeart(sid);
                RedHeartIdUtils.removeRedHeartId(sid);
                // The bus event and the finish call both run inside the loop, once for each
                // selected song; finish does not stop the loop, so every selected song is still
                // processed.
                FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_DELETE_SONG_NOTIFY));
                ((Activity)mContext).finish();
            }
        }


    }

}
