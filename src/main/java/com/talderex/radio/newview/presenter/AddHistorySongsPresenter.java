/*
 * Lets the user pick songs from their online play history and add them in a batch. loadData starts
 * a network request through ApiTaskUtils, converts the returned history songs to OfflineSong and
 * hands them to the base presenter's callback, with a loading view shown until the request
 * finishes. The shared bottom view has both a select-all toggle and a confirm button, and clicks
 * on either come back to onClick. The select-all state is kept in isSelectAll, next to the
 * selection held by the adapter.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.BatchParams;
import com.talderex.radio.apimodel.PlayHistory;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.Converter;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.view.BaseView;
import com.talderex.radio.newview.view.SongsHistoryBottomView;
import com.talderex.radio.ui.programme.SelectSongsAdapter;
import com.talderex.radio.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加历史过的歌曲的presenter
 */
public class AddHistorySongsPresenter extends BaseAddSongsPresenter<OfflineSong> implements View.OnClickListener {

    /**
     * Records whether the last select-all click selected every song; it flips only when the song
     * list is non-empty.
     */
    private boolean isSelectAll = false;

    public AddHistorySongsPresenter(Context mContext, BatchParams batchParams) {
        super(mContext, batchParams);
    }

    @Override
    protected BaseView initBottomView() {
        return new SongsHistoryBottomView(mContext);
    }

    @Override
    protected void loadData(Callback<OfflineSong> callback) {
        fetchDataFromNet(callback);
    }

    @Override
    protected void setBottomClickListener() {
        ((SongsHistoryBottomView) bottomView).setConfirmClickListener(this);
    }

    @Override
    protected void setBottomData(int selectedCount) {
        bottomView.setData(selectedCount);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llSelectAll:
                selectAllClick();
                break;
            case R.id.tv_confirm:
                batchAdd();
                break;
            default:
                break;
        }
    }

    private void selectAllClick() {
        SelectSongsAdapter adapter = selectSongsView.adapter;
        List<OfflineSong> songs = adapter.getData();
        // With no songs loaded there is nothing to select, so the method returns before the toggle
        // flips and the bottom view keeps its current state.
        if (songs == null || songs.isEmpty()) {
            return;
        }
        isSelectAll = !isSelectAll;

        // Selecting all passes every loaded song's sid, so songs a, b and c give [a, b, c];
        // otherwise the list returned by getSongIds is passed instead.
        if (isSelectAll) {
            List<String> ids = new ArrayList<>(songs.size());
            for (OfflineSong song : songs) {
                ids.add(song.sid);
            }
            adapter.updateStateList(ids);
        } else {
            adapter.updateStateList(adapter.getSongIds());
        }
        // The adapter redraws before the bottom view updates, so the select-all icon and the count
        // from getSelectedCount match the rows on screen.
        adapter.notifyDataSetChanged();

        ((SongsHistoryBottomView) bottomView).changeSelectAll(isSelectAll);
        setBottomData(adapter.getSelectedCount());
    }

    private void fetchDataFromNet(final Callback<OfflineSong> callback) {
        loading();

        ApiTaskUtils<PlayHistory> utils = new ApiTaskUtils<>(mContext);
        utils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                // The cast requires mContext to be an Activity; the callback learns of the failure
                // only after the error handler has run.
                ErrorHandler.handleException((Activity)mContext, e);
                callback.onFail(e);
            }
        });

        utils.fetchDataFromNet(new ApiTaskUtils.CallListener<PlayHistory>() {
            @Override
            public PlayHistory call() throws Exception {
                // Requests the history at the current online bitrate from the quality manager.
                return FMApp.getFMApp().getFmApi().getPlayHistory(FMApp.getFMApp().getQualityManager().getOnlineKbps());
            }
        }, new ApiTaskUtils.SuccessListener<PlayHistory>() {
            @Override
            public void onSuccess(PlayHistory playHistory) throws Exception {
                List<Songs.Song> historySongs = playHistory.songs;
                // A null or empty history passes an empty list to the callback.
                if (historySongs != null && !historySongs.isEmpty()) {
                    List<OfflineSong> resultSongs = Converter.convertSongListToOfflineSongList(historySongs);
                    callback.onSuccess(resultSongs);
                } else {
                    callback.onSuccess(new ArrayList<OfflineSong>());
                }
            }
        });

        utils.setFinallyListener(new ApiTaskUtils.FinallyListener() {
            @Override
            public void onFinally() {
                hideLoadingView();
            }
        });
    }
}
