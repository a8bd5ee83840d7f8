/*
 * Drives the header of a song-list screen: it turns the "programme" JSON in the launch Bundle into
 * a Programme, builds the head view and list fragment in init, fetches the full programme from the
 * server, and pushes the result to both. Each successful fetch replaces the shared programme field
 * and saves it to the local cache with InsertOrUpdateTask, after which InitTask and
 * matchOfflineState mark downloaded songs and set the header's offline state. The collect, share,
 * play/pause, batch and offline-download actions all act on that same programme. The constructor
 * registers with the download manager, and onDestroy removes that registration.
 */
package com.talderex.radio.newview.presenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Transition;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.BatchParams;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.manager.PlaybackListManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.model.ShareData;
import com.talderex.radio.newdb.Converter;
import com.talderex.radio.newdb.DownloaderManagerNew;
import com.talderex.radio.newdb.cache.ProgrammeCacheHelper;
import com.talderex.radio.newview.fragment.ProfessionalSongListFragment;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.view.ProfessionalSongHeadView;
import com.talderex.radio.newview.view.ShareDialog;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.PlayActivityListener;
import com.talderex.radio.ui.programme.SharePreferenceForSongListPlayOrder;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.GuideDialogUtils;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.NetworkOpenTipDialog;
import com.talderex.radio.utils.OfflineUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.utils.UIUtils;
import com.talderex.radio.view.bottomdialog.AlertDialogBtn;
import com.talderex.radio.view.bottomdialog.AlertDialogBtnStyle;
import com.talderex.radio.view.bottomdialog.AlertDialogButtonLine;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Of the download-manager callbacks, the four overridden here have empty bodies, so offline state
 * is refreshed through completedSongUpdate and the cache tasks instead.
 */
public class ProfessionalSongListHeadPresenter extends BasePresenter<Programme> implements DownloaderManagerNew.OnDataUpdateListener {

    private FragmentManager fragmentManager;
    private ProfessionalSongHeadView songHeadView;
    private ProfessionalSongListFragment pSongListFragment;
    /**
     * Starts as a Programme built from the launch extra and is replaced by the full server
     * response in fetchData; collect, share, play and download use whichever is current, while
     * dataEntity changes only in setData.
     */
    private Programme programme;
    /**
     * Taken from the launch extra and kept after programme is replaced; the cache read and the
     * statistics use it, so it stays 0 when no programme extra was passed.
     */
    private int programmeId;
    private int type;
    private boolean isFromSearch;
    private ApiTaskUtils<Programme> apiTaskUtils;
    private PlayActivityListener activityListener;
    private PlaybackListManager playbackListManager;
    /**
     * Holds only the newest task; replacing the reference does not cancel one already running.
     */
    private InitTask initTask;
    private InsertOrUpdateTask insertOrUpdateTask;
    private DownloaderManagerNew downloaderManagerNew;
    private String TAG = getClass().getName();
    private NetworkManager networkManager;
    private int from;
    /**
     * Set in showDialog and read by the batch button's action, which dismisses and clears it.
     */
    private AlertDialogButtonLine mDialog;

    public ProfessionalSongListHeadPresenter(Context context, Bundle programParam, PlayActivityListener
            playActivityListener, FragmentManager fragmentManager) {
        super(context);
        type = programParam.getInt("type");
        isFromSearch = programParam.getBoolean("from_search", false);
        from = programParam.getInt("from", -1);
        String programmeJson = programParam.getString("programme");
        from = programParam.getInt("from");
        // With an empty "programme" extra construction stops here: programme stays null,
        // programmeId stays 0, the fragment manager, listener and managers stay unset, and the
        // presenter is not registered for download updates.
        if (TextUtils.isEmpty(programmeJson)) {
            return;
        }
        Gson gson = new Gson();
        SimpleProgramme simpleProgramme = gson.fromJson(programmeJson, SimpleProgramme.class);
        programmeId = simpleProgramme.id;
        programme = new Programme(simpleProgramme);
        this.activityListener = playActivityListener;
        this.fragmentManager = fragmentManager;
        networkManager = FMApp.getFMApp().getNetworkManager();
        downloaderManagerNew = FMApp.getFMApp().getDownloaderManagerNew();
        // The download manager keeps a reference to this presenter until onDestroy removes it.
        downloaderManagerNew.addOnDataUpdateListener(this);
    }

    /**
     * The view and apiTaskUtils must exist before fetchData, which uses apiTaskUtils and whose
     * callbacks write to the view. The fragment created in initPagerData is the one fetchData's
     * success callback hands the programme to.
     */
    @Override
    public void init() {
        mView = new ProfessionalSongHeadView(mContext, fragmentManager, this);
        songHeadView = (ProfessionalSongHeadView) mView;
        apiTaskUtils = new ApiTaskUtils<>(mContext);
        playbackListManager = FMApp.getFMApp().getPlaybackListManager();
        fetchData();

        // On Lollipop and later, doTransitionEnd waits for the shared-element enter transition
        // when the window has one; when it has none, and on older versions, it runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition transition = ((Activity) mContext).getWindow().getSharedElementEnterTransition();
            if (null == transition)
                doTransitionEnd();
            else
                setTransitionListener(transition);
        } else {
            doTransitionEnd();
        }
        initPagerData();
        // Retry ignores taps while offline; when connected it refetches and restarts the no-data
        // view's loading animation.
        songHeadView.onReloadNet(v -> {
            if (!NetworkManager.isConnected(mContext)) {
                return;
            }
            fetchData();
            songHeadView.noDataView.startLoading();
        });
        sendEventMsg();
    }

    /**
     * 统计进入歌单页
     */
    private void sendEventMsg() {
        JsonObject obj = new JsonObject();
        obj.addProperty("songlist_id", programmeId);
        obj.addProperty("view_type", from);
        StaticsUtils.recordEvent(mContext, "songlist_PGC_view", obj);
    }

    private void setTransitionListener(Transition transition) {
        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                doTransitionEnd();
                LogUtils.d("onTransitionEnd ======>");
            }

            @Override
            public void onTransitionCancel(Transition transition) {
            }

            @Override
            public void onTransitionPause(Transition transition) {
            }

            @Override
            public void onTransitionResume(Transition transition) {
            }
        });
    }

    private void initPagerData() {
        pSongListFragment = ProfessionalSongListFragment.getInstance(type, isFromSearch);
        songHeadView.initSongListFragment(pSongListFragment);
    }

    /**
     * Both rates are read once per call, so the request and the later comparison use the same
     * values. The fail listener is set again on every call because getOfflineProgram sets its own
     * on the same apiTaskUtils.
     */
    public void fetchData() {
        int onlineQuality = FMApp.getFMApp().getQualityManager().getOnlineKbps();
        int offlineKbps = FMApp.getFMApp().getQualityManager().getOfflineKbps();
        apiTaskUtils.setFailListener(ex -> {
            showNoData();
            hideLoadingView();
        });
        apiTaskUtils.fetchDataFromNet(() -> {
            return FMApp.getFMApp().getFmApi().getProgrammeDetail(String.valueOf(programmeId), onlineQuality);
        }, (response) -> {
            programme = response;
            // An empty song list shows the no-data view but does not stop the rest: the data is
            // still applied, passed to the fragment and saved to the cache.
            if (programme.songs.isEmpty()) {
                showNoData();
            }
            // A second request runs only when the offline rate differs from the online one, for
            // example 192 online against 128 offline; equal rates skip it.
            if (onlineQuality != offlineKbps) {
                getOfflineProgram(offlineKbps);
            }
            hideLoadingView();
            setData(programme);
            pSongListFragment.setProgramme(programme);
            // Saving starts the chain InsertOrUpdateTask, then InitTask, then matchOfflineState,
            // which marks downloaded songs and sets the header's offline state.
            startInsertOrUpdateTask(programme);
        });
    }

    /**
     * Both callbacks are empty, so neither the response nor a failure changes any state here.
     */
    private void getOfflineProgram(final int quality) {
        apiTaskUtils.setFailListener(exception -> {
        });
        apiTaskUtils.fetchDataFromNet(() -> {
            return FMApp.getFMApp().getFmApi().getUserShareSongs(quality);
        }, (response) -> {

        });
    }

    @Override
    public void showNoData() {
        mView.showNoData();
    }

    /**
     * dataEntity is what startEditorHomeActivity and startDescDetailActivity read, so they see
     * data only after a successful fetch.
     */
    @Override
    public void setData(Programme entity) {
        dataEntity = entity;
        songHeadView.setData(entity);
    }

    public void onCollectButtonClicked() {
        if (!FMApp.getFMApp().getAccountManager().isLogin()) {
            GuideDialogUtils.showLoginDialog(mContext, 0, false, null);
            return;
        }

        // Uses the id of the loaded programme rather than the field parsed at construction.
        int programmeId = programme.id;
        // isCollected holds the requested state, not the server's. The flag itself changes only
        // on success. The event below also reports this requested state.
        final boolean isCollected = !programme.isCollected;
        ApiTaskUtils<Integer> apiTaskUtils = new ApiTaskUtils<>(mContext);
        // Both branches yield a result code: collecting returns the server's code directly, while
        // an uncollect that reports true maps to 0 and false to 1.
        apiTaskUtils.fetchDataFromNet(() -> {
            if (isCollected) {
                return FMApp.getFMApp().getFmApi().collectProgramme(String.valueOf(programmeId));
            } else {
                return FMApp.getFMApp().getFmApi().unCollectProgramme(programmeId) ? 0 : 1;
            }
        }, data -> {
            // For a collect, 1 means already collected and any code other than 0 or 1 is a
            // failure; for an uncollect, 1 is a failure. Only 0 counts as success.
            if (isCollected) {
                if (data == 1) {
                    Toaster.showShort(((Activity) mContext), R.string.complicate_collect_programme);
                } else if (data != 0) {
                    Toaster.showShort(((Activity) mContext), R.string.collect_programme_failed);
                }
            } else if (data == 1) {
                Toaster.showShort(((Activity) mContext), R.string.uncollect_programme_failed);
            }

            // Example: collecting a list with 10 collections that returns 0 sets the flag to true
            // and the count to 11, then refreshes the button, the playback list and the broadcast.
            if (data == 0) {
                programme.isCollected = isCollected;
                programme.collectedCount = isCollected ? programme.collectedCount + 1 : programme.collectedCount - 1;
                updateCollect(isCollected);
            }
        });
        // Recorded right after the request starts, outside the callback, so it fires whether or
        // not the server accepts the change.
        JsonObject object = new JsonObject();
        object.addProperty("redheart_content", "歌单");
        object.addProperty("id", programme.id);
        if (isCollected) {
            object.addProperty("redheart_type", "红心");
        } else {
            object.addProperty("redheart_type", "取消红心");
        }
        StaticsUtils.recordEvent(mContext, "redheart_click", object);
    }

    private void updateCollect(boolean isCollected) {
        songHeadView.updateCollectButton(programme);
        // The playback list is touched only when the list being played is this programme.
        if (ServiceUtils.getPlayListId() == programme.id) {
            playbackListManager.updateCollected(isCollected);
        }
        notifyProgramme(programme.id, isCollected);
    }

    /**
     * Receivers get the programme id under extra_key and the new collected state under
     * extra_key_1.
     */
    private void notifyProgramme(int programmeId, boolean isCollected) {
        Intent intent = new Intent("com.talderex.radio.action.update_programme");
        intent.putExtra("com.talderex.radio.extra_key", programmeId);
        intent.putExtra("com.talderex.radio.extra_key_1", isCollected);
        mContext.sendBroadcast(intent);
    }

    public void onShareButtonButtonClicked() {
        FragmentActivity activity = (FragmentActivity) mContext;
        if (activity != null) {
            ShareData shareData = new ShareData();
            shareData.playListId = programme.id;
            shareData.playListType = type;
            shareData.playListName = programme.title;
            shareData.playListCover = programme.cover;
            // Starts empty and gathers at most the first three titles; for five songs titled A to
            // E it ends as "1.A\n2.B\n3.C\n", and for an empty list it stays empty.
            shareData.threeSongInSongList = "";
            List<OfflineSong> songs = programme.songs;
            // A null list aborts sharing with a toast; an empty list still opens the dialog.
            if (songs == null) {
                Toaster.show("分享歌曲为空，请重试！");
                return;
            }
            if (!songs.isEmpty()) {
                for (int i = 0; i < songs.size() && i <= 2; i++) {
                    shareData.threeSongInSongList +=
                            (i + 1) + "." + songs.get(i).title + "\n";
                }
            }
            ShareDialog shareDialog = new ShareDialog(activity, shareData, 2);
            shareDialog.show();
        }
    }

    /**
     * Works as a play/pause toggle: if a song of this programme is playing it pauses, otherwise it
     * plays from the first song. Wi-Fi or an allowed mobile connection plays at once, a blocked
     * mobile connection asks first and plays if confirmed, and no connection only shows a toast.
     */
    public void playProgramme() {
        if (checkPlayingStatus()) {
            ServiceUtils.pause();
        } else if (NetworkManager.isWifiConnected(mContext) || networkManager.canPlayOnline(mContext)) {
            playProgramme(programme.songs, 0, false, false);
        } else if (NetworkManager.isMobileConnected(mContext) && !networkManager.canPlayOnline(mContext)) {
            NetworkOpenTipDialog dialog = new NetworkOpenTipDialog();
            dialog.showOpenMobileNetDialog(mContext, false)
                    .setOnDialogResultListener(() -> playProgramme(programme.songs, 0, false, false));

        } else if (!NetworkManager.isConnected(mContext)) {
            Toaster.show(mContext.getString(R.string.check_net_work));
        }
    }

    /**
     * True only when the service is playing and its current track id matches the sid of some song
     * in this programme; a null list counts as not playing.
     */
    private boolean checkPlayingStatus() {
        if (ServiceUtils.isPlaying()) {
            List<OfflineSong> songs = programme.songs;
            if (songs == null) {
                return false;
            }
            for (int i = 0; i < songs.size(); i++) {
                if (songs.get(i).sid.equals(ServiceUtils.getTrackId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Both callers in this class pass index 0 and false for both flags, so playback starts at the
     * first song, the mobile-network toast shows whenever on mobile data, and the stored order is
     * 0.
     */
    private void playProgramme(List<OfflineSong> songs, int index, boolean isClickPlay, boolean order) {
        if (songs == null || songs.isEmpty()) {
            Toaster.show("歌单播放列表为空");
            return;
        }
        if (NetworkManager.isMobileConnected(mContext) && !isClickPlay) {
            Toaster.show(mContext.getString(R.string.using_mobile_network));
        }

        List<Songs.Song> playingSongs = Converter.convertOfflineSongListToSongList(songs);

        for (Songs.Song song : playingSongs) {
            LogUtils.d(TAG, "islike:" + song.isLike() + " offline:" + song.offline + " status:" + song.status
                    + " title:" + song.title + "singers:" + song.singers + " partnerSourcesJson:" + song.partnerSourcesJson);
        }

        // The converted list, the start index, the current time, the programme and the activity
        // listener all go to the playback list manager in one call.
        playbackListManager.switchToOnLineProgramme(type,
                playingSongs,
                index,
                System.currentTimeMillis(),
                programme,
                activityListener);

        if (isFromSearch) {
            StaticsUtils.recordEvent(mContext, "play_search_programme", String.valueOf(programme.id));
        }
        // Stored after the switch: true saves 1, false saves 0.
        SharePreferenceForSongListPlayOrder.setOrder(order ? 1 : 0);
    }

    /**
     * The dialog is shown even when there are no songs, but then it has no buttons; the batch
     * button is added only when the programme has songs.
     */
    public void showDialog() {
        ArrayList<AlertDialogBtn> list = new ArrayList<>();
        if (programme.songs.size() > 0) {
            addOperationBtn(list);
        }
        mDialog = new AlertDialogButtonLine((Activity) mContext, list, null, true);
        mDialog.show();
    }

    private void addOperationBtn(List<AlertDialogBtn> list) {
        list.add(new AlertDialogBtn(mContext.getResources().getString(R.string.batch_operation),
                AlertDialogBtnStyle.NORMAL, () -> {
            // mDialog is the dialog showDialog created, so it is dismissed before the selection
            // screen opens and then dropped.
            mDialog.dismiss();
            mDialog = null;
            goBatchOperationSongList();
        }));
    }

    public void goBatchOperationSongList() {
        // Opens the selection screen for this programme with no songs preselected.
        BatchParams batchParams = new BatchParams();
        batchParams.listId = String.valueOf(programme.id);
        batchParams.songIds = new ArrayList<>();
        batchParams.type = 4;
        UIUtils.startSelectSongsActivity(mContext, batchParams);
    }

    public void onPanelChanged(boolean expend) {
        songHeadView.onPanelChanged(expend);
    }

    public void startEditorHomeActivity() {
        // Does nothing until setData has stored data whose creator has a non-empty id.
        if (dataEntity != null && dataEntity.creator != null && !TextUtils.isEmpty(dataEntity.creator.id)) {
            UIUtils.startEditorHomeActivity(mContext, dataEntity.creator.id, 0);
        }
    }

    @Override
    public void onSongListUpdate() {
    }

    @Override
    public void onAlbumUpdate() {

    }

    @Override
    public void updatePlayState(int playState) {

    }

    @Override
    public void onUnCompletedSongUpdate() {

    }

    /**
     * Paired with the register call in the constructor.
     */
    public void onDestroy() {
        downloaderManagerNew.removeOnDataUpdateListener(this);
    }

    public void finish() {
        // On Lollipop and later finishAfterTransition lets the shared-element return transition
        // play before the screen closes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((Activity) mContext).finishAfterTransition();
        } else {
            ((Activity) mContext).finish();
        }
    }

    public void startDescDetailActivity() {
        UIUtils.startDescDetailActivity(mContext, dataEntity);
    }

    public void downloadSongs() {
        // When the check returns true the download starts immediately; the check also receives
        // onOfflineButtonClicked as a callback.
        boolean isAvailableOffline = OfflineUtils.checkAvailableOffline(programme, mContext,
                () -> onOfflineButtonClicked());
        if (isAvailableOffline) {
            onOfflineButtonClicked();
        }
    }

    private void onOfflineButtonClicked() {
        if (NetworkManager.isMobileConnected(mContext)) {
            Toaster.show(mContext.getString(R.string.using_mobile_network_download));
        }
        // Queues the whole programme, then sets the header to state 2, the same value
        // upDataOfflineStatus uses while this programme is downloading.
        downloaderManagerNew.addSongListToDownloadTask(programme);
        Toaster.show("开始离线歌单 " + programme.title);
        songHeadView.upDataOfflineStatus(2);
        // Statistics are recorded only when an id was parsed at construction, and at most one of
        // the three types can match.
        if (programmeId > 0) {
            if (type == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY) {
                StaticsUtils.recordEvent(FMApp.getFMApp(), "dailyPrivateOffline2");
                LogUtils.e(TAG, "onOfflineButtonClicked:离线私人歌单");
            }
            if (type == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE) {
                StaticsUtils.recordEvent(FMApp.getFMApp(), "sharedSongsOffline2");
                LogUtils.e(TAG, "onOfflineButtonClicked:离线用户分享的歌曲歌单");
            }
            if (type == MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME) {
                StaticsUtils.recordEvent(FMApp.getFMApp(), "programmeOffline2");
                LogUtils.e(TAG, "onOfflineButtonClicked:离线普通歌单");
            }
        }
    }

    /**
     * Does nothing unless both the given list and the downloader's completed songs are non-empty.
     * For each completed song it marks the first local song with the same sid as offline = 1;
     * callers pass programme.songs, so the marks land in programme itself, which is then handed to
     * the fragment. Example: completed [a, b] and local [b, c] mark only b.
     */
    private void matchOfflineState(List<OfflineSong> localSongs) {
        List<OfflineSong> completedSongsCopy = downloaderManagerNew.getCompletedSongs();

        if (localSongs != null && !localSongs.isEmpty() && completedSongsCopy != null &&
                !completedSongsCopy.isEmpty()) {
            List<OfflineSong> tempList = new ArrayList<>();
            for (OfflineSong song : completedSongsCopy) {
                for (OfflineSong localSong : localSongs) {
                    if (song.sid.equals(localSong.sid)) {
                        tempList.add(localSong);
                        localSong.offline = 1;
                        break;
                    }
                }

            }
            pSongListFragment.refreshProgramme(programme);
            upDataOfflineStatus(localSongs);
        }
    }

    /**
     * State 1 means every song counts as offline; otherwise 2 when this programme is in the cached
     * offline list and the downloader is busy, else 3. A null list leaves the header unchanged.
     */
    private void upDataOfflineStatus(List<OfflineSong> songs) {

        if (songs == null) {
            return;
        }
        if (isAllOffline(songs)) {
            songHeadView.upDataOfflineStatus(1);
        } else {
            if (ProgrammeCacheHelper.getOfflineProgrammes().contains(programme) && downloaderManagerNew.isDownloading()) {
                songHeadView.upDataOfflineStatus(2);
            } else {
                songHeadView.upDataOfflineStatus(3);
            }

        }
    }

    /**
     * A song blocks the all-offline state only if its status is 0 and it is not marked offline;
     * songs with any other status are skipped. An empty list counts as all offline. Example:
     * [status 0 offline 1, status 1 offline 0] gives true.
     */
    private boolean isAllOffline(List<OfflineSong> songs) {
        int size = songs.size();

        for (int i = 0; i < size; i++) {
            OfflineSong offlineSong = songs.get(i);
            if (offlineSong.status == 0 && offlineSong.offline != 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Re-runs the offline matching against the current programme's songs.
     */
    public void completedSongUpdate() {
        matchOfflineState(programme.songs);
    }

    /**
     * The previous task is not cancelled; only the reference is replaced.
     */
    private void startInsertOrUpdateTask(Programme data) {
        if (insertOrUpdateTask != null) {
            insertOrUpdateTask = null;
        }
        insertOrUpdateTask = new InsertOrUpdateTask(data);
        insertOrUpdateTask.execute();
    }

    /**
     * 数据库保存
     */
    @SuppressLint("StaticFieldLeak")
    private class InsertOrUpdateTask extends SafeAsyncTask<Void> {
        /**
         * Holds the response passed at creation, which fetchData also stores in the presenter's
         * field.
         */
        private Programme programme;

        InsertOrUpdateTask(Programme programme) {
            this.programme = programme;
        }

        @Override
        protected void onPreExecute() throws Exception {
        }

        /**
         * Writes the programme to the cache with the flag false.
         */
        @Override
        public Void call() throws Exception {
            ProgrammeCacheHelper.insertOrUpdateCache(programme, false);
            return null;
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // A failed write goes to the error handler with the screen's activity, and no cache
            // read follows.
            ErrorHandler.handleException((Activity) mContext, e);
        }

        /**
         * The cache read starts only after a successful write, so InitTask sees the saved songs.
         */
        @Override
        protected void onSuccess(Void data) throws Exception {
            super.onSuccess(data);
            iniWithCache(programme);
        }
    }

    /**
     * InitTask looks the songs up by the programmeId field.
     */
    private void iniWithCache(Programme programme) {
        if (initTask != null) {
            initTask = null;
        }
        initTask = new InitTask();
        initTask.execute();
    }

    @SuppressLint("StaticFieldLeak")
    private class InitTask extends SafeAsyncTask<List<OfflineSong>> {
        @Override
        protected void onPreExecute() throws Exception {
        }

        /**
         * Returns null when the programme is not cached, which onSuccess treats the same as an
         * empty result.
         */
        @Override
        public List<OfflineSong> call() throws Exception {
            return ProgrammeCacheHelper.isExist(programmeId) ? ProgrammeCacheHelper.getSongsByProgrammeId
                    (programmeId) : null;
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            ErrorHandler.handleException((Activity) mContext, e);
        }

        /**
         * The cached songs only decide whether matching runs; the marks are applied to
         * programme.songs, not to the cached list.
         */
        @Override
        protected void onSuccess(List<OfflineSong> data) throws Exception {
            super.onSuccess(data);
            if (data != null && !data.isEmpty())
                matchOfflineState(programme.songs);
        }
    }

    /**
     * Called from init when there is no enter transition, or from the transition listener when the
     * transition ends.
     */
    private void doTransitionEnd() {

    }

}
