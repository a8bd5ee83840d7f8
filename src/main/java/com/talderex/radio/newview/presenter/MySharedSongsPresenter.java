/*
 * Presents the user's shared-song list. It loads the list from the FM API at the online bitrate,
 * fetches a second copy at the offline bitrate when the two differ, and hands the list to
 * MySharedSongsView. Item taps and the shuffle button both end in handleItemClick, which picks the
 * offline subset or the full list from the network state and play-on-mobile setting, then passes
 * it to playProgramme. Removal runs through onSongRemove, a confirm dialog, onDialogResult and
 * deleteSharedSong, with the pending row kept in songPositionToBeDelete. The play indicator is
 * recomputed from the service's playlist id, list type and track id.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.component.LayoutHeaderPlaySongList;
import com.talderex.radio.dialogfragment.AlertDialogFragment;
import com.talderex.radio.dialogfragment.DialogResultListener;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.manager.PlaybackListManager;
import com.talderex.radio.manager.QualityManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.Converter;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.utils.PlayListManager;
import com.talderex.radio.newview.utils.QQMusicUtil;
import com.talderex.radio.newview.view.MySharedSongsView;
import com.talderex.radio.ui.PlayActivityListener;
import com.talderex.radio.ui.programme.BaseSongListAdapter;
import com.talderex.radio.ui.programme.SharePreferenceForSongListPlayOrder;
import com.talderex.radio.ui.programme.SharedSongListAdapter;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.NetworkOpenTipDialog;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.Toaster;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Registers itself as the adapter's remove listener and as the result listener of the delete
 * dialog it opens.
 */
public class MySharedSongsPresenter extends BasePresenter<Programme>
        implements BaseSongListAdapter.OnSongRemoveListener, DialogResultListener {

    private String TAG = this.getClass().getName();
    private MySharedSongsView sharedSongsView;

    private ApiTaskUtils<Programme> apiTaskUtils;
    private QualityManager qualityManager;
    private PlaybackListManager playbackListManager;
    private NetworkManager networkManager;

    private Programme programme;
    /**
     * List fetched at the offline bitrate. It is the same object as programme when the bitrates
     * match or the offline fetch fails, and it is trimmed in step with deletions.
     */
    private Programme offlineProgramme;
    private EmptyEntity emptyEntity;
    /**
     * Adapter row waiting for delete confirmation. It stays -1 until onSongRemove records a row,
     * and is read again when the dialog and the delete request return.
     */
    private int songPositionToBeDelete = -1;
    private PlayActivityListener activityListener;
    /**
     * Matched in onDialogResult so that only this dialog's result triggers a delete.
     */
    private static final int REQUEST_DELETE_SHARE_SONG = 0x01;

    public MySharedSongsPresenter(Context context, PlayActivityListener listener) {
        super(context);
        activityListener = listener;
        init();
    }

    @Override
    public void init() {
        sharedSongsView = new MySharedSongsView(mContext);

        apiTaskUtils = new ApiTaskUtils<>(mContext);
        qualityManager = FMApp.getFMApp().getQualityManager();
        playbackListManager = FMApp.getFMApp().getPlaybackListManager();
        networkManager = FMApp.getFMApp().getNetworkManager();

        sharedSongsView.setOnShuffleButtonClickListener(new LayoutHeaderPlaySongList.OnShuffleButtonClickListener() {
            @Override
            public void onClick() {
                playShuffleShareSongs();
            }
        });

        sharedSongsView.setOnSongRemoveListener(this);

        // Loading starts right away, so the view and managers above must already be set.
        fetchData();
    }

    public void fetchData() {
        // Both bitrates are read once per fetch and captured by the callbacks, so the comparison
        // in onSuccess uses the values from the start of this request.
        final int onlineKbps = qualityManager.getOnlineKbps();
        final int offlineKbps = qualityManager.getOfflineKbps();

        // The fail listener lives on the shared apiTaskUtils, and getOfflineProgram replaces it
        // with its own, so it has to be set again on every fetchData.
        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                showNoData();
                e.printStackTrace();
            }
        });

        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<Programme>() {
            @Override
            public Programme call() throws Exception {
                return FMApp.getFMApp().getFmApi().getUserShareSongs(onlineKbps);
            }
        }, new ApiTaskUtils.SuccessListener<Programme>() {
            @Override
            public void onSuccess(Programme programme) throws Exception {
                // A null or empty song list shows the empty view with the no-collect icon; the
                // entity is passed to noDataView after showNoData has run.
                if (programme.songs == null || programme.songs.isEmpty()) {
                    emptyEntity = new EmptyEntity(R.drawable.ic_empty_view_no_collect,
                            mContext.getString(R.string.empty_view_not_data));
                    showNoData();

                    sharedSongsView.noDataView.setData(emptyEntity);
                } else {
                    if (sharedSongsView.noDataView != null) {
                        sharedSongsView.noDataView.hideNoDataView();
                    }

                    setData(programme);
                    // For example, an online bitrate of 320 and an offline bitrate of 128 trigger
                    // a second request at 128. Equal bitrates reuse the online list object.
                    if (onlineKbps != offlineKbps) {
                        getOfflineProgram(offlineKbps);
                    } else {
                        offlineProgramme = programme;
                    }
                    setUpdatedTime(programme);
                    updatePlayIndicator();
                }
            }
        });
    }

    /**
     * Reuses the shared apiTaskUtils, so this replaces its fail listener. On failure it falls back
     * to the online list stored by setData.
     */
    private void getOfflineProgram(final int offlineKbps) {
        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                offlineProgramme = programme;
            }
        });

        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<Programme>() {
            @Override
            public Programme call() throws Exception {
                return FMApp.getFMApp().getFmApi().getUserShareSongs(offlineKbps);
            }
        }, new ApiTaskUtils.SuccessListener<Programme>() {
            @Override
            public void onSuccess(Programme programme) throws Exception {
                offlineProgramme = programme;
            }
        });
    }

    private void setUpdatedTime(Programme programme) {
        playbackListManager.setUpdatedTime(programme.updatedTime);
    }

    @Override
    public View getView() {
        return sharedSongsView.getView();
    }

    @Override
    public void showNoData() {
        sharedSongsView.showNoData();
        // The reload button retries only while a connection exists; otherwise the tap does
        // nothing.
        sharedSongsView.onReloadNet(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!NetworkManager.isConnected(mContext)) {
                    return;
                }

                fetchData();
            }
        });
    }

    @Override
    public void setData(Programme programme) {
        this.programme = programme;
        sharedSongsView.setData(programme);
        // The item listener is reinstalled on each setData. Taps on rows that checkCanPlay rejects
        // are ignored.
        setClickListener();
    }

    private void setClickListener() {
        sharedSongsView.setOnSongItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                if (checkCanPlay(position)) {
                    handleItemClick(position, false);
                }
            }
        });
    }

    /**
     * Requires mContext to be a FragmentActivity. The dialog cannot be cancelled, so the user must
     * press one of its two buttons, and the result comes back to onDialogResult.
     */
    private void showDeleteDialog() {
        FragmentActivity activity = (FragmentActivity) mContext;
        new AlertDialogFragment.Builder(activity)
                .setRequestCode(REQUEST_DELETE_SHARE_SONG)
                .setMessage(R.string.delete_share_song)
                .setHasCancelOk(true)
                .setShowTitle(false)
                .setCancel(R.string.delete_cancel)
                .setOk(R.string.delete_comfirm)
                .setCancelable(false)
                .setListener(this)
                .create()
                .show(activity);
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, Bundle data) {
        if (requestCode == REQUEST_DELETE_SHARE_SONG) {
            if (resultCode == Activity.RESULT_OK) {
                // Reads the sid at the recorded row from the adapter's current data.
                String songId = sharedSongsView.songListAdapter.getData()
                        .get(songPositionToBeDelete).sid;
                deleteSharedSong(songId);
            }
        }
    }

    private void deleteSharedSong(final String songId) {
        // Uses a local ApiTaskUtils, so its fail listener does not replace the one on the list
        // fetcher.
        ApiTaskUtils<String> apiTaskUtils = new ApiTaskUtils<>(mContext);
        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                Toaster.show("移除歌曲失败");
            }
        });
        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<String>() {
            @Override
            public String call() throws Exception {
                return FMApp.getFMApp().getFmApi().deleteSongInSongList(
                        "user_share", songId);
            }
        }, new ApiTaskUtils.SuccessListener<String>() {
            @Override
            public void onSuccess(String s) throws Exception {
                SharedSongListAdapter songListAdapter = sharedSongsView.songListAdapter;
                // After the row is removed, the range notify rebinds the rows that shifted up. For
                // example, removing row 2 of 5 rebinds rows 2 onward.
                songListAdapter.getData().remove(songPositionToBeDelete);
                songListAdapter.notifyItemRemoved(songPositionToBeDelete);
                songListAdapter.notifyItemRangeChanged(songPositionToBeDelete, songListAdapter.getData().size());
                sharedSongsView.resetShowNoView();
                // Row positions have shifted, so the checked row is looked up again by the current
                // track's sid, giving -1 when that track is no longer listed.
                int index = getPlayIndicatorIndex(ServiceUtils.getSongInfo().sid);
                if (index != -1) {
                    songListAdapter.setCheckedItem(index);
                } else {
                    songListAdapter.setCheckedItem(-1);
                }

                // The same sid is dropped from the offline copy so that offline playback no longer
                // includes it.
                if (offlineProgramme != null && offlineProgramme.songs != null) {
                    int offlinePosition = getPositionBySongId(offlineProgramme.songs, songId);
                    if (offlinePosition != -1) {
                        offlineProgramme.songs.remove(offlinePosition);
                    }
                }
            }
        });
    }

    /**
     * Linear scan returning the index of the first song with a matching sid, or -1 when none
     * matches.
     */
    private int getPositionBySongId(List<OfflineSong> offlineSongs, String songId) {
        int position = -1;
        int size = offlineSongs.size();
        for (int i = 0; i < size; i++) {
            if (songId.equals(offlineSongs.get(i).sid)) {
                position = i;
                break;
            }
        }

        return position;
    }

    @Override
    public void onSongRemove(int position) {
        songPositionToBeDelete = position;
        showDeleteDialog();
    }

    /**
     * Rebinds every row when the adapter exists.
     */
    public void updateState(boolean isPlaying) {
        if (sharedSongsView.songListAdapter != null) {
            sharedSongsView.songListAdapter.notifyDataSetChanged();
        }
    }

    public void updateServiceConnected() {
        updatePlayIndicator();
    }

    public void updateServiceDisconnected() {
        updatePlayIndicator();
    }

    @Override
    public void updatePlayState(int state) {

    }

    /**
     * Sets like to 1 or 0 on the first row whose sid matches, then refreshes the list. Nothing
     * happens for a null or empty id or an id not in the list.
     */
    public void changeRedHeart(String songId, boolean isLiked) {
        if (songId == null || songId.isEmpty() || sharedSongsView.songListAdapter == null) {
            return;
        }

        List<OfflineSong> data = sharedSongsView.songListAdapter.getData();
        if (data == null) {
            return;
        }

        int size = data.size();
        for (int i = 0; i < size; i++) {
            OfflineSong song = data.get(i);
            if (song.sid.equals(songId)) {
                song.like = isLiked ? 1 : 0;
                sharedSongsView.songListAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Refreshes the heart for songId, then the play indicator.
     */
    public void updateMeta(String songId, String albumId, String artistName,
                           boolean isLiked, boolean isPlaying) {
        changeRedHeart(songId, isLiked);
        updatePlayIndicator();
    }

    @Override
    public void loading() {
    }

    /**
     * The checked row is the current track's row when this list is the one playing, and -1
     * otherwise.
     */
    private void updatePlayIndicator() {
        if (sharedSongsView.songListAdapter == null) {
            return;
        }

        if (isCurrentPlaying()) {
            int index = getPlayIndicatorIndex(ServiceUtils.getTrackId());
            // 正在播放的歌曲,在列表中未找到，则找到第一首歌曲开始动画
            if (index < 0) {
                index = 0;
            }
            sharedSongsView.songListAdapter.setCheckedItem(index);
        } else {
            sharedSongsView.songListAdapter.setCheckedItem(-1);
        }
        sharedSongsView.songListAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the first row whose sid equals trackId, or -1 for a null id, an empty list or no
     * match.
     */
    private int getPlayIndicatorIndex(String trackId) {
        int index = -1;
        if (trackId != null) {
            List<OfflineSong> songList = sharedSongsView.songListAdapter.getData();
            if (songList != null && songList.size() > 0) {
                for (int i = 0; i < songList.size(); i++) {
                    if (trackId.equals(songList.get(i).sid)) {
                        index = i;
                        break;
                    }
                }
            }
        }

        return index;
    }

    /**
     * True only when a list is loaded, the service's playlist id equals programme.id, and the
     * service list type is share or share-offline.
     */
    private boolean isCurrentPlaying() {
        boolean isCurrentPlaying = false;

        if (programme != null && ServiceUtils.getPlayListId() == programme.id
                && (ServiceUtils.getPlaybackListType() == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE
                || ServiceUtils.getPlaybackListType() == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE_OFFLINE)) {
            isCurrentPlaying = true;
        }

        return isCurrentPlaying;
    }

    private boolean checkCanPlay(int pos) {
        OfflineSong song = sharedSongsView.songListAdapter.getData().get(pos);
        // status 1 and 2 mark songs that cannot be played
        if (song.status == 1 || song.status == 2) {
            return false;
        }

        return true;
    }

    /**
     * When connected and either mobile playback is allowed or Wi-Fi is on, it shuffles playable
     * online songs. In every other case it falls back to the offline shuffle.
     */
    private void playShuffleShareSongs() {
        if (NetworkManager.isConnected(mContext)) {
            if (networkManager.getPlayOnMobile() || NetworkManager.isWifiConnected(mContext)) {
                List<OfflineSong> songs = getCanPlaySongs();
                if (songs != null && !songs.isEmpty()) {
                    // The random pick comes from the playable subset and is mapped back to its
                    // adapter index with indexOf, because handleItemClick takes a full-list
                    // position.
                    handleItemClick(sharedSongsView.songListAdapter.getData()
                            .indexOf(songs.get(getRandomSongPosition(songs))), true);
                } else {
                    Toaster.show(mContext.getString(R.string.play_button_error_tip_no_song_can_play));
                }
            } else {
                playShuffleShareOfflineSongs();
            }
        } else {
            playShuffleShareOfflineSongs();
        }
    }

    /**
     * Keeps only status 0. checkCanPlay rejects only statuses 1 and 2, so rows with other statuses
     * can be tapped but are left out of shuffle.
     */
    private List<OfflineSong> getCanPlaySongs() {
        List<OfflineSong> songs = new ArrayList<>();
        List<OfflineSong> data = sharedSongsView.songListAdapter.getData();
        int size = data.size();
        OfflineSong item;
        for (int i = 0; i < size; i++) {
            item = data.get(i);
            if (item.status == 0) {
                songs.add(item);
            }
        }

        return songs;
    }

    /**
     * Returns 0 for a single song or when there is no positive numeric current track id. Otherwise
     * it draws again until the song differs from the current track; for example, with 3 songs and
     * the current track at index 1, it repeats until it draws 0 or 2. parseInt needs the track id
     * to be numeric.
     */
    private int getRandomSongPosition(List<OfflineSong> songs) {
        int randomIndex = 0;
        if (songs != null && !songs.isEmpty()) {
            if (songs.size() > 1 && ServiceUtils.getTrackId() != null
                    && Integer.parseInt(ServiceUtils.getTrackId()) > 0) {
                OfflineSong song;
                do {
                    randomIndex = new Random().nextInt(songs.size());
                    song = songs.get(randomIndex);
                } while (ServiceUtils.getTrackId().equals(song.sid));
            }
        }

        return randomIndex;
    }

    @SuppressWarnings("unchecked")
    private void handleItemClick(int position, boolean isShuffle) {
        SharedSongListAdapter songListAdapter = sharedSongsView.songListAdapter;
        OfflineSong song = songListAdapter.getData().get(position);
        if (QQMusicUtil.isShowQQMusicDialog(song)) {
            QQMusicUtil.showQQMusicAlert((FragmentActivity) mContext);
            return;
        }

        final List allSongs = songListAdapter.getData();
        if (song.isOffline() && !networkManager.canPlayOnline(mContext)) {
            List<OfflineSong> songs = getOfflineSongsInCurrentSongList();
            if (songs != null && !songs.isEmpty()) {
                String songId = song.sid;
                // Stays 0 when the sid is absent from the subset. Because the loop has no break,
                // the last matching index wins.
                int looperPosition = 0;
                int size = songs.size();
                for (int i = 0; i < size; i++) {
                    if (songs.get(i).sid.equals(songId)) {
                        looperPosition = i;
                    }
                }

                playProgramme(songs, looperPosition, true, isShuffle);
            } else {
                Toaster.show("离线歌曲列表为空");
            }
        } else {
            // Wi-Fi or permitted online play starts at once. Mobile data without permission asks
            // first and plays only on OK. No connection shows a toast.
            if (NetworkManager.isWifiConnected(mContext) || networkManager.canPlayOnline(mContext)) {
                playProgramme(allSongs, position, false, isShuffle);
            } else if (NetworkManager.isMobileConnected(mContext) && !networkManager.canPlayOnline(mContext)) {
                new NetworkOpenTipDialog().showOpenMobileNetDialog(mContext, false)
                        .setOnDialogResultListener(new NetworkOpenTipDialog.OnDialogResultListener() {
                            @Override
                            public void onOkClicked() {
                                playProgramme(allSongs, position, false, isShuffle);
                            }
                        });
            } else if (!NetworkManager.isConnected(mContext)) {
                Toaster.show(mContext.getString(R.string.check_net_work));
            }
        }

        // The indicator is updated at once, even when playback is still waiting on the mobile-data
        // dialog.
        updatePlayIndicator();
    }

    /**
     * With no offline songs, a connection and mobile play not allowed, it still shuffles the
     * online list through handleItemClick, which can prompt for mobile data. Without a connection
     * it shows a toast. Otherwise it plays the offline subset from a random position.
     */
    private void playShuffleShareOfflineSongs() {
        List<OfflineSong> offlineSongs = getOfflineSongsInCurrentSongList();
        if (offlineSongs == null || offlineSongs.isEmpty()) {
            if (NetworkManager.isConnected(mContext) && !networkManager.getPlayOnMobile()) {
                List<OfflineSong> songs = getCanPlaySongs();
                if (songs != null && !songs.isEmpty()) {
                    handleItemClick(sharedSongsView.songListAdapter.getData()
                            .indexOf(songs.get(getRandomSongPosition(songs))), true);
                } else {
                    Toaster.show("没有音乐可以播放");
                }
            } else {
                Toaster.show(mContext.getString(R.string.play_button_error_tip_no_offline_song_can_play));
            }
        } else {
            playProgramme(offlineSongs, getRandomSongPosition(offlineSongs), true, true);
        }
    }

    private List<OfflineSong> getOfflineSongsInCurrentSongList() {
        List<OfflineSong> offlineSongs = new ArrayList<>();
        for (OfflineSong song : sharedSongsView.songListAdapter.getData()) {
            if (song.offline == 1) {
                offlineSongs.add(song);
            }
        }

        return offlineSongs;
    }

    /**
     * Converts the songs and logs each one, then switches playback with list type SHARE even for
     * offline lists. It stores the play order (1 for shuffle, 0 for sequential), applies it
     * through doRandom, and announces it on the bus.
     */
    private void playProgramme(List<OfflineSong> songs, int position,
                               boolean isOfflineSongs, boolean isShuffle) {
        if (songs != null && !songs.isEmpty()) {
            // The mobile-data notice is shown only for online lists.
            if (NetworkManager.isMobileConnected(mContext) && !isOfflineSongs) {
                Toaster.show(mContext.getString(R.string.using_mobile_network));
            }
            List<Songs.Song> playSongs = Converter.convertOfflineSongListToSongList(songs);
            for (Songs.Song song : playSongs) {
                LogUtils.d(TAG, "islike:" + song.isLike() + " offline:" + song.offline
                        + " status:" + song.status + " title:" + song.title + "singers:"
                        + song.singers + " partnerSourcesJson:" + song.partnerSourcesJson);
            }

            playbackListManager.switchToOnLineProgramme(
                    MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE, playSongs, position,
                    System.currentTimeMillis(), programme, activityListener);

            SharePreferenceForSongListPlayOrder.setOrder(isShuffle ? 1 : 0);
            PlayListManager.getInstance().doRandom();
            FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_PLAY_FROM_RANDOM));
        } else {
            Toaster.show("歌单播放列表为空");
        }
    }
}
