package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.BatchParams;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.DownloaderManagerNew;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.view.BaseView;
import com.talderex.radio.newview.view.CustomToasts;
import com.talderex.radio.newview.view.SelectSongsView;
import com.talderex.radio.newview.view.SongsBatchOperateBottomView;
import com.talderex.radio.ui.programme.SelectSongsAdapter;
import com.talderex.radio.utils.OfflineDialogUtil;
import com.talderex.radio.utils.OfflineUtils;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBatchOperatePresenter<T> extends BaseBatchPresenter<T>
        implements View.OnClickListener, OnItemClickListener, DownloaderManagerNew.OnDataUpdateListener {

    protected BatchParams batchParams;
    /**
     * Set in init from the app object; queues downloads and answers whether a song is already
     * downloaded.
     */
    protected DownloaderManagerNew downloaderManager;

    public static final String DELETE_SONGS_FROM_LIST = "DELETE_SONGS_FROM_LIST";

    /**
     * Toggled by selectAllClick only; it tracks what the last select-all press did, not whether
     * every row is actually checked.
     */
    protected boolean isSelectAll = false;

    public BaseBatchOperatePresenter(Context context, BatchParams batchParams) {
        super(context);
        this.batchParams = batchParams;
    }

    @Override
    public void init() {
        // Unlike the add-songs screen, no existing song ids are passed to the view here.
        mView = new SelectSongsView(mContext, emptyEntity);
        selectSongsView = (SelectSongsView) mView;
        bottomView = initBottomView();
        selectSongsView.setBottomView(bottomView.getView());
        selectSongsView.setOnItemClickListener(this);
        downloaderManager = FMApp.getFMApp().getDownloaderManagerNew();
        // Registration happens in init, so the download manager calls this presenter's
        // OnDataUpdateListener methods from then on.
        downloaderManager.addOnDataUpdateListener(this);
        loadData(new Callback<T>() {
            @Override
            public void onSuccess(List<T> data) {
                if (data.isEmpty()) {
                    emptyEntity = new EmptyEntity(R.drawable.ic_empty_view_no_collect,
                            mContext.getString(R.string.empty_view_not_select_song));
                    selectSongsView.noDataView.setData(emptyEntity);
                    showNoData();
                }
                setData(data);
            }

            @Override
            public void onFail(Exception e) {
                emptyEntity = new EmptyEntity(R.drawable.ic_empty_view_no_collect,
                        mContext.getString(R.string.empty_view_not_select_song));
                selectSongsView.noDataView.setData(emptyEntity);
                showNoData();
                setData(new ArrayList<T>());
            }
        });
    }

    @Override
    public void setData(List<T> data) {
        mView.setData(data);
        // Goes through setBottomDataChange so the count listener also hears about the initial
        // count.
        setBottomDataChange(selectSongsView.adapter.getSelectedCount());
        setBottomClickListener();
    }

    @Override
    protected BaseView initBottomView() {
        return new SongsBatchOperateBottomView(mContext, batchParams.isUserMake);
    }

    @Override
    public void onItemClick(int position, View view) {
        SelectSongsAdapter adapter = selectSongsView.adapter;
        List<OfflineSong> songs = adapter.getData();
        List<String> addedSongIds = adapter.getSongIds();
        // 已经存在的歌曲不可删除
        if (addedSongIds.contains(songs.get(position).sid)) {
            Toaster.show(mContext.getResources().getString(R.string.song_already_exist));
            return;
        }
        // Toggles the row's state and passes the old value as the change payload before the bottom
        // count is refreshed.
        List<Boolean> songStateList = adapter.getSongStateList();
        boolean isSelected = songStateList.get(position);
        songStateList.set(position, !isSelected);
        adapter.notifyItemChanged(position, isSelected);
        setBottomDataChange(adapter.getSelectedCount());
    }

    /**
     * Single place where the selection count is pushed out: first to the bottom bar, then to the
     * count listener if one was set.
     */
    protected void setBottomDataChange(int selectCount) {
        setBottomData(selectCount);
        if (onCountChangedListener != null) {
            onCountChangedListener.onChange(selectCount);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llSelectAll:
                selectAllClick();
                break;
            case R.id.tv_add_to_song_list:
                addSongs();
                break;
            case R.id.tv_offline:
                OfflineDialogUtil.INSTANCE.checkCopyRight(((Activity) mContext), () -> {
                    startDownloadSongs();
                });
        }
    }

    /**
     * Returns early when the adapter is not built yet.
     */
    private void startDownloadSongs() {
        SelectSongsAdapter adapter = selectSongsView.adapter;
        if (adapter == null) {
            return;
        }
        List<Boolean> songStateList = adapter.getSongStateList();
        List<OfflineSong> songs = adapter.getData();
        final List<OfflineSong> downloadSongs = new ArrayList<>();
        int size = songStateList.size();
        int selectCount = 0;
        // Counts selected rows and keeps only those not yet downloaded; for example, 3 selected
        // with 2 already downloaded gives a count of 3 and queues 1 song.
        for (int i =0; i< size; i++) {
            OfflineSong song = songs.get(i);
            if (songStateList.get(i)) {
                selectCount ++;
                if (!FMApp.getFMApp().getDownloaderManagerNew().isSongDownloaded(song.sid)) {
                    downloadSongs.add(song);
                }
            }
        }
        // Nothing selected and everything already downloaded each show a different toast.
        if (selectCount == 0) {
            Toaster.show(mContext.getString(R.string.toast_select_songs));
            return;
        }
        if (downloadSongs.isEmpty()) {
            Toaster.show(mContext.getString(R.string.toast_song_downloaded));
            return;
        }
        // When the availability check returns false it has taken over, and the same download may
        // run later through the callback; when it returns true the download runs immediately
        // below.
        if (!OfflineUtils.checkAvailableOffline(downloadSongs, mContext,
                () -> {
                    doDownloadSongs(downloadSongs);
                })) {
            return;
        }
        doDownloadSongs(downloadSongs);
    }

    /**
     * Queues the songs first, then tells the user which network type the download will use, mobile
     * or otherwise.
     */
    private void doDownloadSongs(final List<OfflineSong> downloadSongs) {
        downloaderManager.addSingleSongList(downloadSongs);
        if (NetworkManager.isMobileConnected(mContext)) {
            CustomToasts.MakeText(mContext, mContext.getResources().
                    getString(R.string.using_mobile_network_download)).show();
        } else {
            CustomToasts.MakeText(mContext, mContext.getResources().
                    getString(R.string.using_wifi_network_download)).show();
        }
    }

    private void initSongStateList(List<Boolean> checkedList, int songsSize) {
        for (int i = 0; i < songsSize; i++) {
            checkedList.set(i, false);
        }
    }

    /**
     * Does nothing on an empty or missing list, and in that case the select-all flag is left
     * unchanged.
     */
    protected void selectAllClick() {
        SelectSongsAdapter adapter = selectSongsView.adapter;
        List<OfflineSong> songs = adapter.getData();
        if (songs == null || songs.isEmpty()) {
            return;
        }
        isSelectAll = !isSelectAll;
        if (isSelectAll) {
            List<String> songIds = new ArrayList<>(songs.size());
            for (OfflineSong song : songs) {
                songIds.add(song.sid);
            }
            // Select all passes every song id in list order; switching it off passes the adapter's
            // own id list, the ids onItemClick refuses to toggle.
            adapter.updateStateList(songIds);
        } else {
            adapter.updateStateList(adapter.getSongIds());
        }
        // The whole list is redrawn, the bottom bar's select-all state is synced with the flag,
        // and the new count is pushed out.
        adapter.notifyDataSetChanged();
        ((SongsBatchOperateBottomView)bottomView).changeSelectAll(isSelectAll);
        setBottomDataChange(adapter.getSelectedCount());
    }

    /**
     * Opens the batch-add screen with the target list id and the selected ids; a null or empty
     * selection only shows a toast.
     */
    private void addSongs() {
        SelectSongsAdapter adapter = selectSongsView.adapter;
        ArrayList<String> selectedSids = adapter.getSelectedSongIds();
        if (selectedSids == null || selectedSids.isEmpty()) {
            Toaster.show(mContext.getString(R.string.toast_select_songs));
        } else {
            UIUtils.startBatchOperateAddActivity(mContext, batchParams.listId, selectedSids);
        }
    }

    /**
     * Returns true, after showing a toast, when no song ids are selected; false means there is
     * something to act on.
     */
    protected boolean checkSongIds() {
        if (TextUtils.isEmpty(selectSongsView.adapter.getSongIdsStr())) {
            Toaster.show(mContext.getString(R.string.toast_select_songs));
            return true;
        } else {
            return false;
        }
    }

    /**
     * The download manager's update callbacks are not acted on here.
     */
    @Override
    public void onUnCompletedSongUpdate() {

    }

    @Override
    public void onAlbumUpdate() {

    }

    @Override
    public void onSongListUpdate() {

    }
}
