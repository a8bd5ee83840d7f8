/*
 * Fills the batch-operation list with the songs of one album, fetched from the server by
 * batchParams.listId and converted to OfflineSong before being passed to the base presenter's
 * callback. The bottom bar shows the selected count, and this presenter handles its confirm click.
 */
package com.talderex.radio.newview.presenter;

import android.content.Context;
import android.view.View;

import com.talderex.radio.FMApp;
import com.talderex.radio.apimodel.BatchParams;
import com.talderex.radio.apimodel.album.Album;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.Converter;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.view.SongsBatchOperateBottomView;

import java.util.List;

public class BatchOperateAlbumPresenter extends BaseBatchOperatePresenter<OfflineSong>
        implements View.OnClickListener{


    public BatchOperateAlbumPresenter(Context context, BatchParams batchParams) {
        super(context, batchParams);
    }

    @Override
    protected void loadData(Callback<OfflineSong> callback) {
        // The album is always fetched from the network; nothing is read from a local cache here.
        fetchDataFromNet(callback);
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
        ApiTaskUtils<Album> apiTaskUtils = new ApiTaskUtils<>(mContext);
        // The loading view appears through the prepare hook, before the request runs.
        apiTaskUtils.setPreparListener(this::loading);
        apiTaskUtils.fetchDataFromNet(() -> {
                    return FMApp.getFMApp().getFmApi().getAlbumInfo(batchParams.listId);
                },
                (Album album) -> {
                    // A null or empty album song list shows the empty state and returns without
                    // calling the callback. The finally hook hides the loading view.
                    if (album.songList == null || album.songList.isEmpty()){
                        showNoData();
                        return;
                    }
                    List<OfflineSong> offlineSongs =
                            Converter.convertSongListToOfflineSongList(album.songList);
                    callback.onSuccess(offlineSongs);
                    // After the callback receives the list, InitOfflineSongsTask starts on the
                    // same list objects.
                    new InitOfflineSongsTask(offlineSongs).execute();
                });
        // A failure shows the empty state and prints the stack trace. The callback is never told
        // about the failure, and no error dialog is shown.
        apiTaskUtils.setFailListener((Exception e) -> {
            showNoData();
            e.printStackTrace();
        });
        apiTaskUtils.setFinallyListener(() -> hideLoadingView());
    }

}
