/*
 * Selection screen that lists every red-heart song cached on the device and adds the chosen ones
 * to the song list songListId. loadData hands the cached songs to the callback at once, with no
 * network request. The bottom view shows the selected count, and its confirm button runs batchAdd.
 * batchAdd sends the selected ids in one request; on success it finishes the activity and posts
 * the per-song results on FMBus.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.song.AddSongsResult;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.cache.SongCacheHelper;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.view.BaseView;
import com.talderex.radio.newview.view.SongsRedHeartBottomView;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.Toaster;

import java.util.ArrayList;
import java.util.List;

public class SelectHeartSongsPresenter extends SelectSongsPresenter<OfflineSong> implements View.OnClickListener {

    public SelectHeartSongsPresenter(Context context, String songListId, ArrayList<String> selectSongIds) {
        super(context, songListId, selectSongIds);
    }

    @Override
    protected BaseView initBottomView() {
        return new SongsRedHeartBottomView(mContext);
    }

    @Override
    protected void loadData(Callback<OfflineSong> callback) {
        // The callback is invoked immediately from the local cache, within the same call.
        callback.onSuccess(getAllRedHeartSongs());
    }

    @Override
    protected void setBottomData(int selectCount) {
        bottomView.setData(selectCount);
    }

    @Override
    protected void setBottomClickListener() {
        ((SongsRedHeartBottomView) bottomView).setConfirmClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button triggers the batch add; other clicks are ignored.
        if (v.getId() == R.id.tv_confirm) {
            batchAdd();
        }
    }

    private List<OfflineSong> getAllRedHeartSongs() {
        return SongCacheHelper.getAllRedHeartSongs();
    }

    private void batchAdd() {
        final String strSongIds = selectSongsView.adapter.getSongIdsStr();
        // An empty selection shows a toast and sends no request.
        if (TextUtils.isEmpty(strSongIds)) {
            Toaster.show(mContext.getString(R.string.toast_select_songs));
        } else {
            // The ids travel as the single string the adapter builds from the current selection.
            new ApiTaskUtils<List<AddSongsResult>>(mContext).fetchDataFromNet(new ApiTaskUtils.CallListener<List<AddSongsResult>>() {
                @Override
                public List<AddSongsResult> call() throws Exception {
                    return FMApp.getFMApp().getFmApi().batchAddSong(songListId, strSongIds);
                }
            }, new ApiTaskUtils.SuccessListener<List<AddSongsResult>>() {
                @Override
                public void onSuccess(List<AddSongsResult> addSongsResults) throws Exception {
                    ((Activity) mContext).finish();
                    Bundle bundle = new Bundle();
                    // Listeners for BUS_ID_ADD_SONGS_TO_LIST read the results from the bundle
                    // under the key ADD_SONGS_TO_LIST.
                    bundle.putParcelableArrayList("ADD_SONGS_TO_LIST", (ArrayList) addSongsResults);
                    FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_ADD_SONGS_TO_LIST, bundle));
                }
            });
        }
    }
}
