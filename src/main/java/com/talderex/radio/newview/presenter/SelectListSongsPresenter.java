/*
 * Lets the user copy songs from one song list, sourceCkId, into another, the list id given to the
 * base presenter. loadData fetches the source programme and passes its songs to the base
 * presenter's Callback, which fills the select view. The bottom bar sends select-all and confirm
 * clicks to onClick. Confirm posts the selected ids to batchAddSong, closes the screen and
 * broadcasts the results on the bus. Both network calls show the loading view and hide it again in
 * a finally listener.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.apimodel.song.AddSongsResult;
import com.talderex.radio.manager.QualityManager;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.view.BaseView;
import com.talderex.radio.newview.view.SongsHistoryBottomView;
import com.talderex.radio.ui.programme.SelectSongsAdapter;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.Toaster;

import java.util.ArrayList;
import java.util.List;

public class SelectListSongsPresenter extends SelectSongsPresenter<OfflineSong> implements
        View.OnClickListener {
    private boolean isSelectAll = false;
    /**
     * The id of the list whose songs are offered; it is used only to load the programme, never as
     * the add target.
     */
    private String sourceCkId;

    /**
     * ckId is the target list for batchAdd, and songIds is passed to the base class for the select
     * view.
     */
    public SelectListSongsPresenter(Context context,String ckId, String sourceCkId,
            ArrayList<String> songIds) {
        super(context, ckId,songIds);
        this.sourceCkId = sourceCkId;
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
        // This cast depends on initBottomView above returning a SongsHistoryBottomView.
        SongsHistoryBottomView view = (SongsHistoryBottomView)bottomView;
        view.setConfirmClickListener(this);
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
        }
    }

    private void selectAllClick() {
        SelectSongsAdapter adapter = selectSongsView.adapter;
        List<OfflineSong> data = adapter.getData();
        if (data == null || data.isEmpty()) {
            return;
        }
        // The flag only changes when loaded data exists; single-row toggles leave it untouched.
        isSelectAll = !isSelectAll;
        List<String> list;
        // For all, every loaded song's sid goes into the state list, so a programme of five songs
        // yields five ids.
        if (isSelectAll) {
            list = new ArrayList<>(data.size());
            for (OfflineSong offlineSong : data) {
                list.add(offlineSong.sid);
            }
            adapter.updateStateList(list);
        } else {
            // Clearing replaces the full list with the adapter's own song ids, the ones
            // onItemClick reports as already present.
            list = adapter.getSongIds();
            adapter.updateStateList(list);
        }

        // Every row is redrawn since any checked state may have changed; the bottom count is then
        // read back from the adapter.
        adapter.notifyDataSetChanged();
            SongsHistoryBottomView historyBottomView = (SongsHistoryBottomView)bottomView;
        historyBottomView.changeSelectAll(isSelectAll);
        int selectedCount = adapter.getSelectedCount();
        setBottomData(selectedCount);
    }

    private void fetchDataFromNet(final Callback<OfflineSong> callback) {
        loading();
        // The quality manager is fetched once here and read later inside call for the current
        // online bitrate.
        final QualityManager qualityManager = FMApp.getFMApp().getQualityManager();
        ApiTaskUtils<Programme> apiTaskUtils = new ApiTaskUtils<>(mContext);
        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                // mContext must be an Activity; after the error is handled, init's onFail shows
                // the empty view with no songs.
                ErrorHandler.handleException(((Activity)mContext), e);
                callback.onFail(e);
            }
        });
        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<Programme>() {

            @Override
            public Programme call() throws Exception {
                FMApp app = FMApp.getFMApp();
                return app.getFmApi().getProgramme(sourceCkId, qualityManager.getOnlineKbps());
            }
        }, new ApiTaskUtils.SuccessListener<Programme>() {
            @Override
            public void onSuccess(Programme programme) throws Exception {
                // The programme's songs are already OfflineSong items and are handed on as they
                // are, with no empty-list substitute.
                List<OfflineSong> offlineSongs = programme.songs;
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
        // No selection gives an empty id string: a toast explains it and the method returns before
        // any loading view or request.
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
                // Songs go to songListId, the target list, not to sourceCkId.
                return app.getFmApi().batchAddSong(songListId, songIdsStr);
            }
        }, new ApiTaskUtils.SuccessListener<List<AddSongsResult>>() {

            @Override
            public void onSuccess(List<AddSongsResult> addSongsResultList) throws Exception {
                Activity activity = (Activity)mContext;
                // The activity finishes before the bus event is posted, so the results reach other
                // listeners, not this screen.
                activity.finish();
                Bundle bundle = new Bundle();
                // putParcelableArrayList needs an ArrayList, hence the cast of the result list.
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
