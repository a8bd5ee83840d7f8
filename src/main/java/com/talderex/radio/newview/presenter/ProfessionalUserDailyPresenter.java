/*
 * Drives the daily personal song-list screen: it reads the programme from the user-daily cache,
 * shows it in a ProfessionalUserDailyView, and turns row, play-icon, back and batch clicks into
 * playback or navigation. After each fetch it writes the programme to the programme cache, reads
 * the cached songs back, and marks rows whose songs the downloader has completed as offline, which
 * also sets the view's offline status. Playback goes through PlaybackListManager under the
 * user-daily list type, with network checks that confirm or block play when online play is not
 * allowed. init must run first, since it builds the view and registers with the downloader, and
 * onDestroy undoes that registration.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.BatchParams;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.manager.PlaybackListManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.newdb.Converter;
import com.talderex.radio.newdb.DownloaderManagerNew;
import com.talderex.radio.newdb.cache.ProgrammeCacheHelper;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.utils.FMPlayerUtils;
import com.talderex.radio.newview.utils.QQMusicUtil;
import com.talderex.radio.newview.utils.UserDailyCacheHelper;
import com.talderex.radio.newview.view.CustomToasts;
import com.talderex.radio.newview.view.ProfessionalUserDailyView;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.PlayActivityListener;
import com.talderex.radio.ui.programme.SharePreferenceForSongListPlayOrder;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.NetworkOpenTipDialog;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class ProfessionalUserDailyPresenter extends BasePresenter<Programme>
        implements View.OnClickListener, DownloaderManagerNew.OnDataUpdateListener {
    private ProfessionalUserDailyView userDailyView;
    private EmptyEntity emptyEntity;
    private PlaybackListManager playbackListManager;
    private DownloaderManagerNew downloaderManagerNew;

    private String TAG = getClass().getName();
    private PlayActivityListener activityListener;
    private InitTask initTask;
    private InsertOrUpdateTask insertOrUpdateTask;
    /**
     * Programme read from the user-daily cache by fetchData; row clicks index its songs, and
     * playback, batch operations and the now-playing check all use its id.
     */
    private Programme programme;
    private NetworkManager networkManager;
    private ApiTaskUtils<Programme> apiTaskUtils;
    /**
     * The same list fetched at the offline bitrate when that differs from the online one,
     * otherwise the same object as programme; it is what gets queued for download, and it falls
     * back to programme if that fetch fails.
     */
    private Programme offlineProgramme;

    public ProfessionalUserDailyPresenter(Context context, PlayActivityListener listener
            , FragmentManager fmManager) {
        super(context);
        this.activityListener = listener;
        this.networkManager = FMApp.getFMApp().getNetworkManager();
    }

    @Override
    public void init() {
        mView = new ProfessionalUserDailyView(mContext);
        userDailyView = (ProfessionalUserDailyView) mView;
        apiTaskUtils = new ApiTaskUtils<>(mContext);
        playbackListManager = FMApp.getFMApp().getPlaybackListManager();
        downloaderManagerNew = FMApp.getFMApp().getDownloaderManagerNew();
        // Paired with the removal in onDestroy; until that runs, the downloader keeps a reference
        // to this presenter and its view.
        downloaderManagerNew.addOnDataUpdateListener(this);

        // fetchData must follow view creation, since it fills userDailyView and may call
        // showNoData on it.
        fetchData();

        userDailyView.onReloadNet(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connection the tap does nothing and the no-data view is left as it is.
                if (!NetworkManager.isConnected(mContext)) {
                    return;
                }
                fetchData();
                userDailyView.noDataView.startLoading();
            }
        });
        // Runs after setData so the adapter has rows to mark.
        updatePlayIndicator();
        sendEventMsg();
    }

    private void sendEventMsg() {
        StaticsUtils.recordEvent(mContext, "songlist_user_daily");
    }

    public void fetchData() {
        // The list comes only from this cache, not the network; with nothing cached the screen
        // closes at once.
        this.programme = UserDailyCacheHelper.getProgramme();
        if (programme == null) {
            ((Activity) mContext).finish();
            return;
        }

        int onlineKbps = FMApp.getFMApp().getQualityManager().getOnlineKbps();
        int offlineKbps = FMApp.getFMApp().getQualityManager().getOfflineKbps();
        // An empty list shows the no-data view but does not return, so the remaining steps still
        // run with zero songs.
        if (programme.songs.isEmpty()) {
            showNoData();
        }
        // E.g. online 192 and offline 128: a second request fetches the list at 128 for downloads;
        // when both are equal the cached list is reused.
        if (onlineKbps != offlineKbps) {
            getOfflineProgram(offlineKbps);
        } else {
            offlineProgramme = programme;
        }

        hideLoadingView();
        setUpdatedTime(programme);
        setData(programme);
        // Starts the chain that caches the programme, reads its songs back and then marks
        // downloaded rows as offline.
        startInsertOrUpdateTask(programme);
    }

    /**
     * Called when the playing track's metadata changes; only the heart state and the play
     * indicator are refreshed here.
     */
    public void updateMeta(String mainAlbumName, String title, String artist, boolean isStar,
                           boolean isMusicFileNotFind) {
        changeRedHeart(mainAlbumName, isStar);
        updatePlayIndicator();
    }

    public void updateState(boolean isPlaying) {
        if (userDailyView.adapter != null) {
            userDailyView.adapter.notifyDataSetChanged();
        }
    }

    private void setUpdatedTime(Programme programme) {
        playbackListManager.setUpdatedTime(programme.updatedTime);
    }

    private void getOfflineProgram(int offlineQuality) {
        // The fail listener is set before the request, so on failure downloads fall back to the
        // cached list.
        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                offlineProgramme = programme;
            }
        });
        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<Programme>() {

            @Override
            public Programme call() throws Exception {
                return FMApp.getFMApp().getFmApi().getUserShareSongs(offlineQuality);
            }
        }, new ApiTaskUtils.SuccessListener<Programme>() {
            @Override
            public void onSuccess(Programme programme) throws Exception {
                // The parameter shadows the field, so only offlineProgramme changes; the shown
                // list keeps the cached version.
                offlineProgramme = programme;
            }
        });
    }

    @Override
    public void showNoData() {
        mView.showNoData();
    }

    @Override
    public void setData(Programme programme) {
        // dataEntity is the base presenter's copy of the shown data.
        this.dataEntity = programme;
        userDailyView.setData(programme);
        userDailyView.setBackArrowClickListener(this);
        userDailyView.setPlayIconClickListener(this);
        userDailyView.setBatchOperationClickListener(this);
        userDailyView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final int position, final View view) {
                if (checkCanPlay(position)) {
                    handleItemClick(position, false);
                } else {
                    CustomToasts.MakeText(
                            mContext, mContext.getText(R.string.copyright_tip)).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_play_icon:
                playProgrmamme();
                break;
            case R.id.rl_back_arrow:
                ((Activity) mContext).finish();
                break;
            case R.id.ll_batch_operation:
                goBatchOperationSongList();
                break;
            default:
                break;
        }
    }

    private boolean checkCanPlay(int position) {
        // Status 1 and 2 both block play; any other value, 0 included, is playable. The adapter
        // must hold a row at position.
        int status = userDailyView.adapter.getData().get(position).status;
        if (status == 1) {
            return false;
        }
        if (status == 2) {
            return false;
        }
        return true;
    }

    /**
     * Three paths: a downloaded song with online play off plays from the offline subset; with no
     * Wi-Fi and online play off, mobile data asks for confirmation and no connection shows a
     * toast; otherwise the full adapter list plays from position. The indicator is refreshed at
     * the end, even when nothing started.
     */
    private void handleItemClick(final int position, boolean isShuffle) {
        final OfflineSong song = programme.songs.get(position);
        // Songs flagged by QQMusicUtil get its alert instead of playback.
        if (QQMusicUtil.isShowQQMusicDialog(song)) {
            QQMusicUtil.showQQMusicAlert((FragmentActivity) mContext);
            return;
        }
        if (song.isOffline() && !this.networkManager.canPlayOnline(mContext)) {
            List<OfflineSong> list = this.getOfflineSongsInCurrentSongList();
            if (list != null && !list.isEmpty()) {
                String sid = song.sid;
                int offlineSid = 0;
                int i = 0;

                // Finds the clicked song's index in the offline subset by sid. E.g. rows
                // A(offline), B, C(offline): clicking C gives subset [A, C] and index 1; a sid
                // seen twice keeps the last match, and no match leaves index 0.
                for (int size = list.size(); i < size; ++i) {
                    OfflineSong s = list.get(i);
                    if (s.sid.equals(sid)) {
                        offlineSid = i;
                    }
                }

                // true marks the list as the offline subset, which suppresses the mobile-network
                // toast in playProgramme.
                this.playProgramme(list, offlineSid, true, isShuffle);
            } else {
                Toaster.show("离线歌曲列表为空");
            }
        } else if (!NetworkManager.isWifiConnected(mContext) &&
                !this.networkManager.canPlayOnline(mContext)) {
            // Only a mobile connection gets the dialog, and OK plays the whole list from the
            // clicked row. A connection that is neither Wi-Fi nor mobile starts nothing on this
            // path.
            if (NetworkManager.isMobileConnected(mContext) &&
                    !this.networkManager.canPlayOnline(mContext)) {
                (new NetworkOpenTipDialog()).showOpenMobileNetDialog(mContext, false)
                        .setOnDialogResultListener(new NetworkOpenTipDialog.OnDialogResultListener() {
                            @Override
                            public void onOkClicked() {
                                playProgramme(userDailyView.adapter.getData(), position, false,
                                        isShuffle);
                            }
                        });
            } else if (!NetworkManager.isConnected(mContext)) {
                Toaster.show(mContext.getString(R.string.check_net_work));
            }
        } else {
            playProgramme(this.userDailyView.adapter.getData(),
                    position, false, isShuffle);
        }

        this.updatePlayIndicator();
    }

    /**
     * Finds the row whose sid equals mainAlbumName, sets like to 1 or 0, redraws and stops at the
     * first match; a null or empty name or a missing adapter changes nothing.
     */
    public void changeRedHeart(String mainAlbumName, boolean isStar) {
        if (mainAlbumName != null && !mainAlbumName.isEmpty()) {
            if (userDailyView.adapter != null) {
                List songList = userDailyView.adapter.getData();
                if (songList != null) {
                    int i = 0;
                    for (int size = songList.size(); i < size; ++i) {
                        OfflineSong newRedHeartSong = (OfflineSong) songList.get(i);
                        if (newRedHeartSong.sid.equals(mainAlbumName)) {
                            newRedHeartSong.like = isStar ? 1 : 0;
                            userDailyView.adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * If the player is on this list, the current track's row is checked, and a track not found
     * among the rows falls back to row 0. Otherwise -1 clears the indicator.
     */
    private void updatePlayIndicator() {
        if (userDailyView.adapter != null) {
            if (this.isCurrentPlaying()) {
                String currentTrackId = ServiceUtils.getTrackId();
                int layoutPosition = this.getPlayIndicatorIndex(currentTrackId);
                layoutPosition = layoutPosition < 0 ? 0 : layoutPosition;
                userDailyView.adapter.setCheckedItem(layoutPosition);
            } else {
                userDailyView.adapter.setCheckedItem(-1);
            }

        }
    }

    /**
     * Returns the first row index whose sid equals trackId, or -1 for a null id, an empty list or
     * no match.
     */
    private int getPlayIndicatorIndex(String trackId) {
        if (trackId != null) {
            List songs = userDailyView.adapter.getData();
            if (songs != null && songs.size() > 0) {
                for (int i = 0; i < songs.size(); ++i) {
                    OfflineSong song = (OfflineSong) songs.get(i);
                    if (trackId.equals(song.sid)) {
                        return i;
                    }
                }
            }
        }

        return -1;
    }

    /**
     * True only when the playback list is the user-daily type with this programme's id and the
     * player is not in channel mode.
     */
    private boolean isCurrentPlaying() {
        return playbackListManager.getPlaybackListType() == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY &&
                playbackListManager.getPlaybackListId() == programme.id &&
                !FMPlayerUtils.getInstance().isChannel();
    }

    /**
     * Keeps rows whose offline flag is exactly 1, in adapter order; the result may be empty but is
     * a new list, never null.
     */
    private List<OfflineSong> getOfflineSongsInCurrentSongList() {
        List<OfflineSong> songList = userDailyView.adapter.getData();
        List<OfflineSong> offlineSongs = new ArrayList<>();

        for (OfflineSong song : songList) {
            if (song.offline == 1) {
                offlineSongs.add(song);
            }
        }

        return offlineSongs;
    }

    /**
     * The play icon toggles: if a track from this list is playing it pauses, otherwise it starts
     * the cached list from its first song, under the same network checks as row clicks.
     */
    private void playProgrmamme() {
        if (checkPlayingStatus()) {
            ServiceUtils.pause();
        } else if (!NetworkManager.isWifiConnected(mContext) && !networkManager.canPlayOnline(mContext)) {
            if (NetworkManager.isMobileConnected(mContext) && !networkManager.canPlayOnline(mContext)) {
                (new NetworkOpenTipDialog()).showOpenMobileNetDialog(mContext, false)
                        .setOnDialogResultListener(new NetworkOpenTipDialog.OnDialogResultListener() {
                            @Override
                            public void onOkClicked() {
                                playProgramme(programme.songs, 0, false, false);
                            }
                        });
            } else if (!NetworkManager.isConnected(mContext)) {
                Toaster.show(mContext.getString(R.string.check_net_work));
            }
        } else {
            playProgramme(programme.songs, 0, false, false);
        }
    }

    /**
     * Requires the service to be playing and its current track id to match a sid in
     * programme.songs; the playback list id is not checked, so the same song playing from another
     * list also counts.
     */
    private boolean checkPlayingStatus() {
        if (!ServiceUtils.isPlaying()) {
            return false;
        } else {
            List<OfflineSong> songs = programme.songs;

            for (int i = 0; i < songs.size(); ++i) {
                OfflineSong song = songs.get(i);
                if (song.sid.equals(ServiceUtils.getTrackId())) {
                    return true;
                }
            }

            return false;
        }
    }

    private void playProgramme(List<OfflineSong> songs, int position, boolean isFilterOfflineSong,
                               boolean isShuffle) {
        // A null or empty list shows a toast and leaves playback unchanged.
        if (songs != null && !songs.isEmpty()) {
            // Warns about mobile data unless the list is the offline subset.
            if (NetworkManager.isMobileConnected(mContext) && !isFilterOfflineSong) {
                Toaster.show(mContext.getString(R.string.using_mobile_network));
            }
            List<Songs.Song> songList = Converter.convertOfflineSongListToSongList(songs);
            for (Songs.Song song : songList) {
                LogUtils.d(TAG, "islike:" + song.isLike()
                        + " offline:" + song.offline +
                        " status:" + song.status + " title:" + song.title +
                        "singers:" + song.singers + " partnerSourcesJson:" + song.partnerSourcesJson);

            }
            // Whatever subset songs holds, the list is tagged with the field programme and the
            // current time.
            playbackListManager.switchToOnLineProgramme(MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY,
                    songList, position,
                    System.currentTimeMillis(), programme, activityListener);
            // Stores the play order: 1 for shuffle, 0 for sequential.
            SharePreferenceForSongListPlayOrder.setOrder(isShuffle ? 1 : 0);
        } else {
            Toaster.show("歌单播放列表为空");
        }
    }

    public void goBatchOperationSongList() {
        // Opens song selection for this list with type 5 and no preselected songs; listId is the
        // programme id as a string.
        BatchParams params = new BatchParams();
        params.listId = String.valueOf(programme.id);
        params.songIds = new ArrayList<>();
        params.type = 5;
        UIUtils.startSelectSongsActivity(mContext, params);
    }

    public void onPanelChanged(boolean isShow) {
        userDailyView.onPanelChanged(isShow);
    }

    /**
     * Replaces the task reference; an earlier task is not cancelled here.
     */
    private void startInsertOrUpdateTask(Programme programme) {
        if (this.insertOrUpdateTask != null) {
            this.insertOrUpdateTask = null;
        }
        this.insertOrUpdateTask = new InsertOrUpdateTask(programme);
        this.insertOrUpdateTask.execute();
    }

    /**
     * Re-marks rows against the downloader's completed songs; does nothing before the adapter
     * exists.
     */
    public void completedSongUpdate() {
        if (userDailyView.adapter != null) {
            List<OfflineSong> songList = userDailyView.adapter.getData();
            matchOfflineState(songList);
        }
    }

    /**
     * Runs after the cache write; its success re-marks offline rows only if the cache holds songs
     * for this id.
     */
    private void iniWithCache(Programme programme) {
        if (this.initTask != null) {
            this.initTask = null;
        }
        this.initTask = new InitTask(programme.id);
        this.initTask.execute();
    }

    /**
     * Each completed song sets offline to 1 on the first row with the same sid; rows are never
     * reset to 0 here. With either list null or empty nothing changes, the offline status
     * included.
     */
    private void matchOfflineState(List<OfflineSong> songList) {
        List completedSongs = this.downloaderManagerNew.getCompletedSongs();
        if (songList != null && !songList.isEmpty() &&
                completedSongs != null && !completedSongs.isEmpty()) {
            List<OfflineSong> allOfflineList = new ArrayList<>();
            for (OfflineSong completedSong : (List<OfflineSong>) completedSongs) {
                for (OfflineSong song : songList) {
                    if (completedSong.sid.equals(song.sid)) {
                        allOfflineList.add(song);
                        song.offline = 1;
                        break;
                    }
                }
            }

            userDailyView.adapter.notifyDataSetChanged();
            upDataOfflineStatus(songList);
        }
    }

    /**
     * Status 1 when isAllOffline holds, 2 when the programme is among the cached offline
     * programmes and a download is running, 3 otherwise.
     */
    private void upDataOfflineStatus(List<OfflineSong> songList) {
        if (songList != null) {
            if (isAllOffline(songList)) {
                this.userDailyView.upDataOfflineStatus(1);
            } else if (ProgrammeCacheHelper.getOfflineProgrammes().contains(programme) &&
                    this.downloaderManagerNew.isDownloading()) {
                this.userDailyView.upDataOfflineStatus(2);
            } else {
                this.userDailyView.upDataOfflineStatus(3);
            }

        }
    }

    /**
     * Queues offlineProgramme, the offline-bitrate list, for download and sets status 2 at once
     * without waiting for the downloader.
     */
    private void onOfflineButtonClicked() {
        if (NetworkManager.isMobileConnected(mContext)) {
            Toaster.show(mContext.getString(R.string.using_mobile_network_download));
        }

        this.downloaderManagerNew.addSongListToDownloadTask(offlineProgramme);
        Toaster.show("开始离线歌单 " + offlineProgramme.title);
        userDailyView.upDataOfflineStatus(2);
    }

    /**
     * Only rows with status 0 are checked, so blocked rows never prevent the all-offline result.
     * E.g. statuses [0,1,0] with offline flags [1,0,1] give true; an empty list also gives true.
     */
    private boolean isAllOffline(List<OfflineSong> songList) {
        int i = 0;
        for (int size = songList.size(); i < size; ++i) {
            OfflineSong s = songList.get(i);
            if (s.status == 0 && s.offline != 1) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onSongListUpdate() {
    }

    @Override
    public void onAlbumUpdate() {
    }

    @Override
    public void updatePlayState(int downloadState) {
    }

    @Override
    public void onUnCompletedSongUpdate() {
    }

    /**
     * Must be called when the screen goes away to undo the registration made in init.
     */
    public void onDestroy() {
        downloaderManagerNew.removeOnDataUpdateListener(this);
    }


    /**
     * Writes the programme to the programme cache, then on success starts InitTask; errors go to
     * ErrorHandler with the context cast to Activity.
     */
    private class InsertOrUpdateTask extends SafeAsyncTask<Void> {
        /**
         * Holds the programme passed in, shadowing the outer field.
         */
        private Programme programme;

        public InsertOrUpdateTask(Programme programme) {
            this.programme = programme;
        }

        @Override
        public Void call() throws Exception {
            ProgrammeCacheHelper.insertOrUpdateCache(programme, false);
            return null;
        }

        @Override
        protected void onPreExecute() throws Exception {
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            ErrorHandler.handleException((Activity) mContext, e);

        }

        @Override
        protected void onSuccess(Void aVoid) throws Exception {
            super.onSuccess(aVoid);
            iniWithCache(programme);
        }
    }

    /**
     * Loads the cached songs for one programme id, or null when that id is not cached.
     */
    private class InitTask extends SafeAsyncTask<List<OfflineSong>> {
        private int programmeId;

        public InitTask(int programmeId) {
            this.programmeId = programmeId;
        }

        @Override
        public List<OfflineSong> call() throws Exception {
            return ProgrammeCacheHelper.isExist(programmeId) ?
                    ProgrammeCacheHelper.getSongsByProgrammeId(programmeId) : null;
        }

        @Override
        protected void onPreExecute() throws Exception {
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            ErrorHandler.handleException((Activity) mContext, e);

        }

        @Override
        protected void onSuccess(List<OfflineSong> songs) throws Exception {
            super.onSuccess(songs);
            if (songs != null && !songs.isEmpty() && userDailyView.noDataView != null) {
                // Matches the outer field programme, not the loaded songs; the loaded list only
                // decides whether matching runs, and noDataView must also be present.
                matchOfflineState(programme.songs);
            }
        }
    }
}
