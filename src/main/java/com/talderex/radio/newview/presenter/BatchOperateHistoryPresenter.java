/*
 * Loads the user's play history from the server and passes it, converted to OfflineSong, to the
 * base presenter's callback; the bottom bar shows the selected count and routes its confirm click
 * here. A failure goes through ErrorHandler and is also forwarded to callback.onFail. The loading
 * view is shown before the request is built and hidden in the finally hook.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.BatchParams;
import com.talderex.radio.apimodel.PlayHistory;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.Converter;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.view.CustomToasts;
import com.talderex.radio.newview.view.SongsBatchOperateBottomView;
import com.talderex.radio.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

public class BatchOperateHistoryPresenter extends BaseBatchOperatePresenter<OfflineSong> {

    public BatchOperateHistoryPresenter(Context context, BatchParams batchParams) {
        super(context,batchParams);
    }

    @Override
    protected void loadData(Callback<OfflineSong> callback) {
        this.fetchDataFromNet(callback);
    }

    @Override
    protected void setBottomData(int songNo) {
        bottomView.setData(songNo);
    }

    @Override
    protected void setBottomClickListener() {
        ((SongsBatchOperateBottomView) bottomView).setConfirmClickListener(this);
    }


    private void fetchDataFromNet(Callback<OfflineSong> callback) {
        // loading() is called directly rather than through a prepare listener, so the loading view
        // appears as soon as loadData runs.
        loading();
        ApiTaskUtils<PlayHistory> apiTaskUtils = new ApiTaskUtils<>(mContext);
        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                ErrorHandler.handleException((Activity) mContext, e);
                callback.onFail(e);
            }
        });
        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<PlayHistory>() {
            @Override
            public PlayHistory call() throws Exception {
                // The history is requested with the online bitrate taken from the quality manager.
                return FMApp.getFMApp().getFmApi().getPlayHistory(FMApp.getFMApp().getQualityManager().getOnlineKbps());
            }
        }, new ApiTaskUtils.SuccessListener<PlayHistory>() {
            @Override
            public void onSuccess(PlayHistory playHistory) throws Exception {
                List<Songs.Song> songs = playHistory.songs;
                // Empty or null history passes an empty list to the callback. Only the finally
                // hook hides the loading view.
                if (songs == null || songs.isEmpty()){
                    callback.onSuccess(new ArrayList<OfflineSong>());
                    return;
                }
                List<OfflineSong> offlineSongs =
                        Converter.convertSongListToOfflineSongList(songs);
                // With 100 or more songs, a toast shows the history-limit tip, and the full list
                // is still passed on.
                if (offlineSongs != null && offlineSongs.size() >= 100) {
                    CustomToasts.MakeText(mContext, mContext.getText(R.string.toast_history_limit_tip))
                            .show();
                }
                callback.onSuccess(offlineSongs);
                // Starts InitOfflineSongsTask on the converted songs only after the callback has
                // received them.
                new InitOfflineSongsTask(offlineSongs).execute();
            }
        });
        apiTaskUtils.setFinallyListener(new ApiTaskUtils.FinallyListener() {
            @Override
            public void onFinally() {
                hideLoadingView();
            }
        });
    }


}
