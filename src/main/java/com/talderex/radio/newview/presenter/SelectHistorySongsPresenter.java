/*
 * Lets the user pick songs from their play history and add them to a song list. The base
 * presenter's init calls loadData, which fetches the history over the network, converts it to
 * OfflineSong items and returns them through the Callback. The bottom bar's select-all and confirm
 * clicks arrive in onClick. Select-all rewrites the adapter's selection states, and confirm sends
 * the chosen ids to batchAddSong for the list id given at construction. Each request shows the
 * loading view first and hides it in its finally listener.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.PlayHistory;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.apimodel.song.AddSongsResult;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.Converter;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.view.BaseView;
import com.talderex.radio.newview.view.SongsHistoryBottomView;
import com.talderex.radio.ui.programme.SelectSongsAdapter;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.Toaster;

import java.util.ArrayList;
import java.util.List;

public class SelectHistorySongsPresenter extends SelectSongsPresenter<OfflineSong> implements
        View.OnClickListener {
    /**
     * Flipped on each select-all click that finds loaded data and passed to the bottom view;
     * toggling a single row in onItemClick does not change it.
     */
    private boolean isSelectAll = false;

    /**
     * ckId becomes songListId, the list that batchAdd adds to; songIds is handed to the select
     * view when init builds it.
     */
    public SelectHistorySongsPresenter(Context context, String ckId,
            ArrayList<String> songIds) {
        super(context, ckId, songIds);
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
        // The cast holds because initBottomView here always returns a SongsHistoryBottomView.
        SongsHistoryBottomView view = (SongsHistoryBottomView)bottomView;
        view.setConfirmClickListener(this);
    }

    @Override
    protected void setBottomData(int selectedCount) {
        bottomView.setData(selectedCount);
    }

    @Override
    public void onClick(View v) {
        // Clicks from views with any other id fall through and do nothing.
        switch (v.getId()) {
            case R.id.llSelectAll:
                selectAllClick();
                break;
            case R.id.tv_confirm:
                batchAdd();
                break;
        }
    }

    private void selectAllClick() {
        SelectSongsAdapter adapter = selectSongsView.adapter;
        List<OfflineSong> data = adapter.getData();
        // With no loaded songs the flag is left as it is, so the first click after data arrives
        // still selects all.
        if (data == null || data.isEmpty()) {
            return;
        }
        isSelectAll = !isSelectAll;
        List<String> list;
        // Selecting all builds a state list from every loaded song's sid, so three loaded songs
        // give a list of three ids.
        if (isSelectAll) {
            list = new ArrayList<>(data.size());
            for (OfflineSong offlineSong : data) {
                list.add(offlineSong.sid);
            }
            adapter.updateStateList(list);
        } else {
            // Clearing hands the adapter its own song ids in place of the full list; these are the
            // ids onItemClick refuses to toggle.
            list = adapter.getSongIds();
            adapter.updateStateList(list);
        }

        // A full refresh is used because any row's checked state may have changed.
        adapter.notifyDataSetChanged();
        SongsHistoryBottomView historyBottomView = (SongsHistoryBottomView)bottomView;
        historyBottomView.changeSelectAll(isSelectAll);
        // The count is read back from the adapter after the update, so the bottom bar shows the
        // adapter's own total.
        int selectedCount = adapter.getSelectedCount();
        setBottomData(selectedCount);
    }

    private void fetchDataFromNet(final Callback<OfflineSong> callback) {
        loading();
        ApiTaskUtils<PlayHistory> apiTaskUtils = new ApiTaskUtils<>(mContext);
        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                // The context must be an Activity for the error handler, and init then gets onFail
                // to show the empty view.
                ErrorHandler.handleException(((Activity)mContext), e);
                callback.onFail(e);
            }
        });

        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<PlayHistory>() {

            @Override
            public PlayHistory call() throws Exception {
                FMApp app = FMApp.getFMApp();
                // The history is requested at the online bitrate currently chosen in the quality
                // manager.
                return app.getFmApi().getPlayHistory(app.getQualityManager().getOnlineKbps());
            }
        }, new ApiTaskUtils.SuccessListener<PlayHistory>() {
            @Override
            public void onSuccess(PlayHistory playHistory) throws Exception {
                List<Songs.Song> songs = playHistory.songs;
                // A null or empty history is passed on as an empty list, so init can show its
                // empty view. The finally listener still hides the loading view.
                if (songs == null || songs.isEmpty()) {
                    callback.onSuccess(new ArrayList<OfflineSong>());
                    return;
                }
                // Server song entries are turned into OfflineSong items, the type the adapter and
                // base presenter work with.
                List<OfflineSong> offlineSongs = Converter.convertSongListToOfflineSongList(songs);
                callback.onSuccess(offlineSongs);
            }
        });

        apiTaskUtils.setFinallyListener(new ApiTaskUtils.FinallyListener() {
            @Override
            public void onFinally() {
                hideLoadingView();
            }
        });
    }

    private void batchAdd() {
        final String songIdsStr = selectSongsView.adapter.getSongIdsStr();
        // An empty id string means nothing is selected, so a toast is shown and no request or
        // loading view is started.
        if (TextUtils.isEmpty(songIdsStr)) {
            Toaster.show(mContext.getString(R.string.toast_select_songs));
            return;
        }
        loading();
        ApiTaskUtils<List<AddSongsResult>> apiTaskUtils = new ApiTaskUtils<>(mContext);
        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<List<AddSongsResult>>() {

            @Override
            public List<AddSongsResult> call() throws Exception {
                FMApp app = FMApp.getFMApp();
                return app.getFmApi().batchAddSong(songListId, songIdsStr);
            }
        }, new ApiTaskUtils.SuccessListener<List<AddSongsResult>>() {

            @Override
            public void onSuccess(List<AddSongsResult> addSongsResultList) throws Exception {
                Activity activity = (Activity)mContext;
                // The screen is closed first, and the add results then travel to listeners through
                // the bus under the ADD_SONGS_TO_LIST key.
                activity.finish();
                Bundle bundle = new Bundle();
                // The result list is cast to ArrayList because putParcelableArrayList takes only
                // that type.
                bundle.putParcelableArrayList(ADD_SONGS_TO_LIST, (ArrayList)addSongsResultList);
                FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_ADD_SONGS_TO_LIST, bundle));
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
