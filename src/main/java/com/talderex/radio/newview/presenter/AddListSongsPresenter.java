/*
 * Lets the user pick songs from one song list, identified by batchParams.targetId, and add them in
 * a batch. loadData fetches that programme over the network through ApiTaskUtils while a loading
 * view is shown, then passes the programme's songs unchanged to the base presenter's callback. It
 * reuses the history bottom view, so select-all and confirm clicks both arrive at onClick.
 * isSelectAll holds the toggle state next to the adapter's selection.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.BatchParams;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.manager.QualityManager;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.view.BaseView;
import com.talderex.radio.newview.view.SongsHistoryBottomView;
import com.talderex.radio.ui.programme.SelectSongsAdapter;
import com.talderex.radio.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加歌单中的歌曲
 */

public class AddListSongsPresenter extends BaseAddSongsPresenter<OfflineSong> implements View.OnClickListener {
    /**
     * Flips on each select-all click made while songs are loaded, and decides whether every sid or
     * the getSongIds list is given to the adapter.
     */
    private boolean isSelectAll = false;

    public AddListSongsPresenter(Context mContext, BatchParams batchParams) {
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
        // An empty or unloaded list returns early, so the toggle cannot flip when there is nothing
        // to select.
        if (songs == null || songs.isEmpty()) {
            return;
        }
        isSelectAll = !isSelectAll;

        if (isSelectAll) {
            // For example, three loaded songs with sids x, y and z yield [x, y, z]; the list is
            // sized to the song count in advance.
            List<String> ids = new ArrayList<>(songs.size());
            for (OfflineSong song : songs) {
                ids.add(song.sid);
            }
            adapter.updateStateList(ids);
        } else {
            adapter.updateStateList(adapter.getSongIds());
        }
        adapter.notifyDataSetChanged();

        ((SongsHistoryBottomView) bottomView).changeSelectAll(isSelectAll);
        setBottomData(adapter.getSelectedCount());
    }

    private void fetchDataFromNet(final Callback<OfflineSong> callback) {
        loading();
        // Read once here and kept final so the anonymous call below can use it when the request
        // runs.
        final QualityManager qualityManager = FMApp.getFMApp().getQualityManager();

        ApiTaskUtils<Programme> utils = new ApiTaskUtils<>(mContext);
        utils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                // mContext must be an Activity for this cast; the callback receives the exception
                // after the error handler has run.
                ErrorHandler.handleException((Activity)mContext, e);
                callback.onFail(e);
            }
        });

        utils.fetchDataFromNet(new ApiTaskUtils.CallListener<Programme>() {
            @Override
            public Programme call() throws Exception {
                return FMApp.getFMApp().getFmApi().getProgramme(batchParams.targetId,qualityManager.getOnlineKbps());
            }
        }, new ApiTaskUtils.SuccessListener<Programme>() {
            @Override
            public void onSuccess(Programme programme) throws Exception {
                // The programme's songs are already OfflineSong, so they are passed on with no
                // conversion step.
                List<OfflineSong> songs = programme.songs;
                callback.onSuccess(songs);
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
