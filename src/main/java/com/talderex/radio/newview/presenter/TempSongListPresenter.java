/*
 * Builds and drives the temporary play-queue panel. On init it copies the PlayListManager song
 * list into OfflineSong wrappers, marks the ones already fully downloaded, and hands the list to a
 * TempSongListView. Tapping a row plays that song through SongListPlayManager. The delete icon
 * removes one song, asking for confirmation only when no song was deleted in the last ten minutes,
 * and the clear-all button empties the queue after confirmation. FMBus events keep the highlighted
 * row in step with playback and close the panel on a queue clear, and the hosting activity is
 * finished once the slide-up panel turns GONE.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.dialogfragment.AlertDialogFragment;
import com.talderex.radio.dialogfragment.DialogResultListener;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.utils.PlayListManager;
import com.talderex.radio.newview.utils.QQMusicUtil;
import com.talderex.radio.newview.utils.SongListPlayManager;
import com.talderex.radio.newview.utils.SongUtils;
import com.talderex.radio.newview.view.TempSongListView;
import com.talderex.radio.newview.view.adapter.TempSongListAdapter;
import com.talderex.radio.newview.view.slideUp.SlideUp;
import com.talderex.radio.ui.PlayActivityListener;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class TempSongListPresenter extends BasePresenter<List<OfflineSong>>
        implements TempSongListAdapter.ItemViewClickListener,
        OnItemClickListener, View.OnClickListener {

    /**
     * Minimum gap in milliseconds since the last deletion for the confirm dialog to appear again:
     * 10 * 60 * 1000 = 600000, i.e. ten minutes.
     */
    private long delDialogSpaceTime = 10 * 60 * 1000;

    private TempSongListView tempSongListView;
    private PlayActivityListener playActivityListener;

    /**
     * Index of the row highlighted as the current song, refreshed from PlayListManager by
     * setCheckedItem.
     */
    private int checkedItem;
    private List<OfflineSong> offlineSongs;

    public TempSongListPresenter(Context context, PlayActivityListener playActivityListener) {
        super(context);
        this.playActivityListener = playActivityListener;
    }

    @Override
    public void init() {
        // The view must exist before initData runs, because initData ends in setData, which fills
        // and wires tempSongListView.
        mView = new TempSongListView(mContext);
        tempSongListView = (TempSongListView) mView;
        initData();
        // Subscribes onEvent to FMBus; onDestroy must be called to unregister it.
        FMBus.getInstance().register(this);
    }

    private void initData() {
        // Every song of the current play list is wrapped in an OfflineSong, keeping list order, so
        // row positions match play-list positions.
        List<Songs.Song> songList = PlayListManager.getInstance().getSongList();
        offlineSongs = new ArrayList<>();
        for (Songs.Song song : songList) {
            OfflineSong offlineSong = new OfflineSong(song);
            offlineSongs.add(offlineSong);
        }
        matchOfflineState(offlineSongs);
    }

    @Override
    public void loading() {
    }

    @Override
    public void showNoData() {
    }

    @Override
    public void setData(List<OfflineSong> dataEntity) {
        this.dataEntity = dataEntity;
        mView.setData(dataEntity);
        setCheckedItem();
        tempSongListView.setItemViewClickListener(this);
        tempSongListView.setItemClickListener(this);
        tempSongListView.setTvCloseClickListener(this);
        tempSongListView.setDelAllClickListener(this);

        // The listeners are re-attached each time data is set. This slide listener finishes the
        // hosting activity as soon as the panel reports GONE, whether it was closed by the close
        // button or by a queue clear.
        tempSongListView.slideUp.addSlideListener(new SlideUp.Listener.Events() {
            @Override
            public void onSlide(float percent) {
            }

            @Override
            public void onVisibilityChanged(int visibility) {
                if (visibility == View.GONE) {
                    ((Activity) mContext).finish();
                }
            }
        });
    }

    @Override
    public void itemViewClickListener(View v, int position) {
        int id = v.getId();
        if (id == R.id.iv_del) {
            // A missing timestamp reads as -1, so the difference is huge and the very first delete
            // always asks. Example: a last delete 4 minutes ago gives 240000 ms, below 600000, so
            // the song is removed without a dialog.
            long lastDelTime = SharedPreferenceUtils.getLong(mContext,
                    "key_temp_song_del_time", -1);
            if (System.currentTimeMillis() - lastDelTime > delDialogSpaceTime) {
                showDelSongConfirmDialog(mContext.getString(R.string.del_temp_song), position);
            } else {
                delSong(position);
            }
        }
    }

    @Override
    public void onItemClick(int position, View view) {
        // dataEntity holds OfflineSong entries, which are Songs.Song values. Nothing is played if
        // SongUtils.checkSong rejects the song or if the QQ Music alert is shown instead.
        Songs.Song song = dataEntity.get(position);
        if (!SongUtils.checkSong(song)){
            return;
        }
        if (QQMusicUtil.isShowQQMusicDialog(song)) {
            QQMusicUtil.showQQMusicAlert(((FragmentActivity)mContext));
            return;
        }
        SongListPlayManager.getInstance().playSongFromTempList(song);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.del_all) {
            showDelAllSongConfirmDialog(mContext.getString(R.string.clear_temp_song_list));
        } else if (id == R.id.tv_close) {
            closeTempSongListView();
        }
    }

    private void showDelSongConfirmDialog(String msg, final int position) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(((FragmentActivity) mContext));
        builder.setMessage(msg)
                .setCancelable(true)
                .setListener(new DialogResultListener() {
                    @Override
                    public void onDialogResult(int requestCode, int resultCode, Bundle data) {
                        // Only a confirmed dialog deletes; cancelling leaves both the list and the
                        // stored timestamp unchanged.
                        if (resultCode == Activity.RESULT_OK) {
                            delSong(position);
                        }
                    }
                });
        builder.create().show(((FragmentActivity) mContext));
    }

    private void showDelAllSongConfirmDialog(String msg) {
        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(((FragmentActivity) mContext));
        builder.setMessage(msg)
                .setCancelable(true)
                .setListener(new DialogResultListener() {
                    @Override
                    public void onDialogResult(int requestCode, int resultCode, Bundle data) {
                        if (resultCode == Activity.RESULT_OK) {
                            delAllSong();
                        }
                    }
                });
        builder.create().show(((FragmentActivity) mContext));
    }

    private void delSong(int position) {
        // The sid is read from the view before the row is removed; reversing the two calls would
        // take the id of the following row. Writing the timestamp last restarts the ten-minute
        // no-confirm window.
        PlayListManager.getInstance().removeSongFromList(tempSongListView.getItem(position).sid);
        tempSongListView.delSong(position);
        SharedPreferenceUtils.putLong(mContext,
                "key_temp_song_del_time", System.currentTimeMillis());
    }

    private void delAllSong() {
        // Clears the stored queue and the playback service, then posts SONG_LIST_CLEAR. This
        // presenter's onEvent answers that id by closing the panel, which leads to the activity
        // finishing once the panel turns GONE.
        PlayListManager.getInstance().clearSongList();
        ServiceUtils.clear();
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_SONG_LIST_CLEAR));
    }

    @Override
    public void updatePlayState(int playState) {
    }

    public void onDestroy() {
        FMBus.getInstance().unregister(this);
    }

    public void onEvent(FMBus.BusEvent event) {
        // Playback and metadata changes only move the highlight; the rows shown are not rebuilt
        // here.
        switch (event.eventId) {
            case FMBus.BUS_ID_PLAYER_START:
            case FMBus.BUS_ID_PLAYER_PAUSE:
            case FMBus.BUS_ID_META_CHANGE:
            case FMBus.BUS_ID_SONG_LIST_CHANGE:
                setCheckedItem();
                break;
            case FMBus.BUS_ID_SONG_LIST_CLEAR:
                closeTempSongListView();
                break;
        }
    }

    private void setCheckedItem() {
        // The index is passed to the view unchanged, so it matches the right row only while the
        // view's list mirrors the play-list order.
        checkedItem = PlayListManager.getInstance().getCurrentPosition();
        LogUtils.e("checkedItem====>" + checkedItem);
        tempSongListView.setCurrentPosition(checkedItem);
    }

    private void closeTempSongListView() {
        // Hiding only a visible panel avoids a second hide when both the close button and a clear
        // event arrive.
        if (tempSongListView.slideUp.isVisible()) {
            tempSongListView.slideUp.hide();
        }
    }

    private void matchOfflineState(List<OfflineSong> offlineSongs) {
        // 设置该歌曲是否已经下载完毕
        List allDownloadList = FMApp.getFMApp().getDownloaderManagerNew().getCompletedSongs();
        // When either list is null or empty nothing is marked, but setData still runs so the panel
        // is always filled. For each completed download only the first queue entry with the same
        // sid gets offline = 1, so a sid queued twice is marked once.
        if (offlineSongs != null && !offlineSongs.isEmpty() && allDownloadList != null && !allDownloadList.isEmpty()) {
            for (OfflineSong offlineSong : (List<OfflineSong>) allDownloadList) {
                for (OfflineSong listSong : offlineSongs) {
                    if (offlineSong.sid.equals(listSong.sid)) {
                        listSong.offline = 1;
                        break;
                    }
                }
            }
        }
        setData(offlineSongs);
    }
}
