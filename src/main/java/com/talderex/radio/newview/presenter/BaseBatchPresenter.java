/*
 * Shared base for batch song-selection presenters. It registers with the event bus when
 * constructed and unregisters in onDestroy. Subclasses supply loadData, the bottom bar, and how
 * the bar shows the selection count. When a song finishes downloading, a background task marks the
 * matching songs in the list as offline, and the list is redrawn only if at least one was marked.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.talderex.radio.FMApp;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.view.BaseView;
import com.talderex.radio.newview.view.SelectSongsView;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.FMBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量选择的基类
 */
public abstract class BaseBatchPresenter<T> extends BasePresenter<List<T>>
        implements View.OnClickListener {

    /**
     * Optional; may stay null, so callers must check it before use.
     */
    protected OnCountChangedListener onCountChangedListener;
    protected BaseView bottomView;
    protected SelectSongsView selectSongsView;
    /**
     * Stays null until a load callback in a subclass sets it, so views built in init first receive
     * null.
     */
    protected EmptyEntity emptyEntity;

    public BaseBatchPresenter(Context context) {
        super(context);
        // Bus registration starts here; onDestroy must be called to undo it.
        FMBus.getInstance().register(this);
    }

    /**
     * Implementations report through callback.onSuccess or callback.onFail; the subclasses' init
     * handles both by calling setData.
     */
    protected abstract void loadData(Callback<T> callback);

    public interface Callback<T> {
        void onSuccess(List<T> data);

        void onFail(Exception e);
    }

    protected abstract BaseView initBottomView();

    /**
     * 点击bottom view的按钮
     */
    protected abstract void setBottomClickListener();

    protected abstract void setBottomData(int selectCount);

    @Override
    public void showNoData() {
        mView.showNoData();
    }

    public interface OnCountChangedListener<T> {
        void onChange(int selectCount);
    }

    public void setOnCountChangedListener(OnCountChangedListener onCountChangedListener) {
        this.onCountChangedListener = onCountChangedListener;
    }

    public SelectSongsView getSelectSongsView() {
        return selectSongsView;
    }

    /**
     * Only the download-completed event is handled; any other bus event is ignored.
     */
    public void onEventMainThread(FMBus.BusEvent busEvent) {
        if (busEvent.eventId == FMBus.BUS_ID_SONG_DOWNLOAD_COMPLETED) {
            // 初始化已下载
            initOfflineSongs();
        }
    }

    public void initOfflineSongs() {
        if (selectSongsView.adapter == null) {
            return;
        }
        // Matching runs in a SafeAsyncTask on a copy of the adapter's list taken here on the main
        // thread; the copy holds the same song objects, so marks land directly on the shown songs.
        List<OfflineSong> data = selectSongsView.adapter.getData();
        new InitOfflineSongsTask(data == null ? null : new ArrayList<OfflineSong>(data)).execute();
    }


    /**
     * call runs matchOfflineState off the main thread; onSuccess redraws the list only when call
     * returned true.
     */
    public class InitOfflineSongsTask extends SafeAsyncTask<Boolean> {

        private List<OfflineSong> songs;

        public InitOfflineSongsTask(List<OfflineSong> songs) {
            this.songs = songs;
        }

        @Override
        protected void onPreExecute() throws Exception {
        }

        @Override
        public Boolean call() throws Exception {
            return matchOfflineState(songs);
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // Errors are handed to ErrorHandler, which assumes mContext is an Activity.
            ErrorHandler.handleException((Activity) mContext, e);
        }

        @Override
        protected void onSuccess(Boolean aBoolean) throws Exception {
            super.onSuccess(aBoolean);
            if (aBoolean) {
                selectSongsView.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * For each downloaded song, the first list song with the same sid is set to offline 1, then
     * the inner loop stops; for example, 2 downloaded songs and 5 list songs means up to 10
     * comparisons. Returns true if any song was marked, and false if either list is null or empty.
     * Songs are never set back from offline.
     */
    public boolean matchOfflineState(List<OfflineSong> songs) {
        List<OfflineSong> downloadedSongs = FMApp.getFMApp().getDownloaderManagerNew().getCompletedSongs();
        boolean flag = false;
        if (songs != null && !songs.isEmpty() && downloadedSongs != null && !downloadedSongs.isEmpty()) {
            for (OfflineSong downloadedSong : downloadedSongs) {
                for (OfflineSong song : songs) {
                    // 找到已经离线的歌曲
                    if (downloadedSong.sid.equals(song.sid)) {
                        song.offline = 1;
                        flag = true;
                        break;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Pairs with the registration in the constructor.
     */
    public void onDestroy() {
        FMBus.getInstance().unregister(this);
    }

    @Override
    public void updatePlayState(int state) {
    }
}
