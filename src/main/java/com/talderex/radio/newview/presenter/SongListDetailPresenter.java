/*
 * Drives a song-list detail screen: it fetches one programme from the network, fills the view, and
 * handles playback, collecting, sharing, deleting, adding songs and downloading. init must run
 * first, because it looks up the managers, builds the view and registers this presenter as its
 * click, delete and download listener; onDestroy removes the download registration. A successful
 * fetchData replaces dataEntity, then writes the result to the cache through InsertOrUpdateTask.
 * That task chains into InitTask, which marks songs that have already finished downloading.
 * offlineProgramme starts as the online result and may be replaced by a copy fetched at the
 * offline bitrate; it is the object handed to the downloader.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.BatchParams;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.manager.AccountManager;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.manager.PlaybackListManager;
import com.talderex.radio.manager.QualityManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.model.ShareData;
import com.talderex.radio.newdb.Converter;
import com.talderex.radio.newdb.DownloaderManagerNew;
import com.talderex.radio.newdb.cache.ProgrammeCacheHelper;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.model.EmptyEntity;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.utils.QQMusicUtil;
import com.talderex.radio.newview.view.CustomToasts;
import com.talderex.radio.newview.view.ShareDialog;
import com.talderex.radio.newview.view.SongListDetailView;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.PlayActivityListener;
import com.talderex.radio.ui.programme.BaseSongListAdapter;
import com.talderex.radio.ui.programme.NewSongListDetailAdapter;
import com.talderex.radio.ui.programme.ProgrammeUtils;
import com.talderex.radio.ui.programme.SharePreferenceForSongListPlayOrder;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.GuideDialogUtils;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.NetworkOpenTipDialog;
import com.talderex.radio.utils.OfflineDialogUtil;
import com.talderex.radio.utils.OfflineUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.utils.UIUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for one programme; it receives view clicks, row deletions and download-manager
 * callbacks, and keeps the loaded programme in dataEntity.
 */
public class SongListDetailPresenter extends BasePresenter<Programme>
        implements NewSongListDetailAdapter.ItemDelListener,
        OnItemClickListener,
        View.OnClickListener, DownloaderManagerNew.OnDataUpdateListener {

    /**
     * The download-manager callbacks are received but do nothing here; the screen refreshes its
     * download marks through updateDownloadState and the cache load instead.
     */
    @Override
    public void onSongListUpdate() {

    }

    @Override
    public void onAlbumUpdate() {

    }

    @Override
    public void onUnCompletedSongUpdate() {

    }

    @Override
    public void updatePlayState(int i) {

    }

    /**
     * Undoes the addOnDataUpdateListener call made in init, so the download manager stops calling
     * back into a finished screen.
     */
    public void onDestroy() {
        downloaderManagerNew.removeOnDataUpdateListener(this);
    }

    /**
     * Background read of the programme cache; the cached list only decides whether matching runs,
     * while the marks are applied to the network song list.
     */
    private class InitTask extends SafeAsyncTask<List<OfflineSong>> {

        @Override
        public List<OfflineSong> call() throws Exception {
            // With no cache entry for this id, null is returned and onSuccess skips matching.
            if (ProgrammeCacheHelper.isExist(dataEntity.id)) {
                return ProgrammeCacheHelper.getSongsByProgrammeId(dataEntity.id);
            }
            return null;
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // mContext is cast to Activity here and elsewhere, so the presenter must be created
            // with an Activity context.
            ErrorHandler.handleException((Activity) mContext, e);
        }

        @Override
        protected void onSuccess(List<OfflineSong> s) throws Exception {
            super.onSuccess(s);
            // Matching runs on dataEntity.songs, the list shown from the network, and only once
            // the view's empty-state widget exists.
            if (s != null && !s.isEmpty() && songListDetailView.noDataView != null) {
                matchOfflineState(dataEntity.songs);
            }
        }

        @Override
        protected void onPreExecute() throws Exception {

        }

    }

    /**
     * Writes a fetched programme to the cache off the main thread, then starts the cache read, so
     * InitTask always sees the freshly written entry.
     */
    private class InsertOrUpdateTask extends SafeAsyncTask<Void> {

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
        protected void onException(Exception e) throws RuntimeException {
            ErrorHandler.handleException((Activity) mContext, e);
        }

        @Override
        protected void onSuccess(Void s) throws Exception {
            super.onSuccess(s);
            // The cache read starts only after the write succeeds; when the write fails, offline
            // marks are not matched from this path.
            iniWithCache(programme);
        }

        @Override
        protected void onPreExecute() throws Exception {

        }

    }
    /**
     * Log tag taken from the runtime class name.
     */
    private String TAG = getClass().getName();

    private SongListDetailView songListDetailView;
    /**
     * Programme passed to the downloader: the online result first, then the offline-bitrate copy,
     * or dataEntity again if that second request fails.
     */
    private Programme offlineProgramme;
    private ApiTaskUtils<Programme> apiTaskUtils;
    private PlaybackListManager playbackListManager;
    private QualityManager qualityManager;
    private NetworkManager networkManager;
    private PlayActivityListener activityListener;
    /**
     * Playback-list type of this screen; it decides isOffline, the play-indicator match, share
     * data and which download stats are recorded.
     */
    private int type;
    private boolean isFromSearch;
    /**
     * Still null when the view is built in init; updateEmptyView creates it the first time a list
     * comes back empty.
     */
    private EmptyEntity emptyEntity;
    /**
     * Latest cache-write task; each new fetch replaces it.
     */
    private InsertOrUpdateTask insertOrUpdateTask;
    private InitTask initTask;
    private DownloaderManagerNew downloaderManagerNew;
    /**
     * Source screen code, sent as view_type in the view stats event.
     */
    private int from = -1;
    /**
     * True when type is one of the three offline playback-list types checked in isOffline(int).
     */
    private boolean isOffline;

    /**
     * Stores settings only; nothing is fetched or built until init runs.
     */
    public SongListDetailPresenter(Context mContext, PlayActivityListener activityListener, int type, boolean isFromSearch, int from) {
        super(mContext);
        this.type = type;
        this.isFromSearch = isFromSearch;
        this.from = from;
        isOffline =isOffline(type);
        this.activityListener = activityListener;
    }

    /**
     * Manager lookups come before the view and listeners because fetchData and the callbacks use
     * them. dataEntity must already carry the programme id, since the request reads it before
     * setData replaces it.
     */
    @Override
    public void init() {
        qualityManager = FMApp.getFMApp().getQualityManager();
        playbackListManager = FMApp.getFMApp().getPlaybackListManager();
        downloaderManagerNew = FMApp.getFMApp().getDownloaderManagerNew();
        downloaderManagerNew.addOnDataUpdateListener(this);
        networkManager = FMApp.getFMApp().getNetworkManager();
        mView = new SongListDetailView(mContext, type, emptyEntity);
        songListDetailView = (SongListDetailView) mView;
        apiTaskUtils = new ApiTaskUtils<>(mContext);
        songListDetailView.setOnItemClickListener(this);
        songListDetailView.setClickListener(this);
        songListDetailView.setOnItemDelListener(this);
        loading();
        fetchData();
    }

    public void fetchData() {
        // Both bitrates are read once, so the background request and the comparison below use the
        // same values.
        final int onKbps = qualityManager.getOnlineKbps();
        final int offKbps = qualityManager.getOfflineKbps();
        // The fail listener is set again on every fetch, because getOfflineProgram swaps it on
        // this same shared ApiTaskUtils instance.
        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                showNoData();
                hideLoadingView();
            }
        });
        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<Programme>() {
            @Override
            public Programme call() throws Exception {
                // Requests the programme at the online bitrate; the id comes from the current
                // dataEntity.
                return FMApp.getFMApp().getFmApi().getProgrammeDetail(String.valueOf(dataEntity.id), onKbps);
            }
        }, new ApiTaskUtils.SuccessListener<Programme>() {
            @Override
            public void onSuccess(Programme programme) throws Exception {
                // setData runs first so every later step reads the new dataEntity.
                setData(programme);
                // Assumes songs is non-null on a successful response; an empty list shows the
                // add-song empty view.
                updateEmptyView(programme.songs.isEmpty());
                // With different bitrates, the download copy is fetched separately at the offline
                // rate. Until it arrives, or with equal ones, the online result is used for
                // downloading.
                offlineProgramme = programme;
                if (onKbps != offKbps) {
                    getOfflineProgram(offKbps);
                }
                // UI is refreshed and loading hidden before the stats event, the cache write and
                // the bus broadcast run.
                updateSuccessUI(programme);
                hideLoadingView();
                sendEventMsg();
                // The cache write chains into the offline-mark matching once it succeeds.
                startInsertOrUpdateTask(programme);
                sendUpdateMakeSongListItemEvent(programme);
            }
        });
    }

    /**
     * Records a view event with the list id and the source screen code.
     */
    private void sendEventMsg() {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("songlist_id", dataEntity.id);
        jsonObject.addProperty("view_type", from);
        StaticsUtils.recordEvent(mContext, "songlist_UGC_view", jsonObject);
    }

    /**
     * The flag means "list is empty". The empty entity is built and given to the view once, and
     * its action label is the add-song text that onClick later compares against.
     */
    private void updateEmptyView(boolean songs) {
        if (songs) {
            if (emptyEntity == null) {
                emptyEntity = new EmptyEntity(R.drawable.ic_empty_view_no_collect, mContext.getString(R.string.empty_view_not_data));
                emptyEntity.action = mContext.getResources().getString(R.string.add_song);
                songListDetailView.noDataView.setData(emptyEntity);
            }
            showNoData();
        } else {
            songListDetailView.noDataView.hideNoDataView();
        }
    }

    /**
     * Posts the whole programme, serialized as JSON, so bus listeners can refresh their copy of
     * this list item.
     */
    public void sendUpdateMakeSongListItemEvent(Programme programme) {
        Bundle bundle = new Bundle();
        Gson gson = new Gson();
        bundle.putString("key_bundle_programme", gson.toJson(programme));
        FMBus.BusEvent event = new FMBus.BusEvent(FMBus.BUS_ID_UPDATE_MAKE_SONG_List_ITEM, bundle);
        FMBus.getInstance().post(event);
    }

    /**
     * Runs after setData, so dataEntity.creator must be non-null here.
     */
    private void updateSuccessUI(Programme programme) {
        songListDetailView.enableButtons(true);
        updateIsMake(dataEntity.creator.id);
        setUpdatedTime(programme);
        updatePlayIndicator();
    }

    /**
     * Picks the no-network or no-data variant, then routes its reload clicks back to onClick.
     */
    @Override
    public void showNoData() {
        if (!NetworkManager.isConnected(mContext)) {
            songListDetailView.showNoNetData();
        } else {
            songListDetailView.showNoData();
        }
        songListDetailView.onReloadNet(SongListDetailPresenter.this);
    }

    /**
     * Swipe-to-delete is enabled only when the current user created the list.
     */
    @Override
    public void setData(Programme data) {
        dataEntity = data;
        mView.setData(data);
        ((SongListDetailView) mView).setAdapterSwipeEnable(isUserMake());
        songListDetailView.setAddSongClickListener(this);
        updateHeaderUI(dataEntity);
    }

    /**
     * Dispatches all view clicks; several branches need a connection and return silently without
     * one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvActionNew:
                if (!NetworkManager.isConnected(mContext)) {
                    return;
                }
                // The same action button either adds songs or reloads; the two are told apart by
                // comparing its label with the add-song string, so a label change would turn
                // adding into reloading.
                if (mContext.getResources().getString(R.string.add_song).equals(((TextView) v).getText().toString())) {
                    goAddSongToSongList();
                } else {
                    songListDetailView.noDataView.startLoading();
                    fetchData();
                }
                break;
            case R.id.tv_programme_title:
            case R.id.tv_desc:
                songListDetailView.showDescDialog();
                break;
            case R.id.ll_empty_view:
                if (!NetworkManager.isConnected(mContext)) {
                    return;
                }
                songListDetailView.noDataView.startLoading();
                fetchData();
                break;
            case R.id.iv_batch:
                goBatchOperationSongList();
                break;
            case R.id.rlDownload:
                OfflineDialogUtil.INSTANCE.checkCopyRight((Activity) mContext, () -> {
                    if (OfflineUtils.checkAvailableOffline(dataEntity, mContext, () -> {
                        onOfflineButtonClicked();
                    }))
                        onOfflineButtonClicked();
                });

                break;
            case R.id.iv_love_icon:
                onCollectButtonClicked();
                break;
            case R.id.iv_share_icon:
                onShareButtonButtonClicked();
                break;
            case R.id.rl_play_icon:
                // The header play button starts from the first song in list order, not shuffled.
                handleItemClick(0, false);
                break;
        }
    }

    /**
     * Copies only title, visibility, cover and description into dataEntity; when called from
     * setData the argument is dataEntity itself, so this just redraws the header.
     */
    public void updateHeaderUI(Programme programme) {
        dataEntity.title = programme.title;
        dataEntity.isPublic = programme.isPublic;
        dataEntity.cover = programme.cover;
        dataEntity.description = programme.description;
        songListDetailView.updateHeaderUIByProgramme(programme);
    }

    /**
     * Passes a reduced copy of the programme as JSON to the edit screen; does nothing before data
     * has loaded.
     */
    public void goEditSongList() {
        if (dataEntity == null) {
            return;
        }
        SimpleProgramme simpleProgramme = new SimpleProgramme(dataEntity);
        UIUtils.startMakeProgrammertActivity(mContext, true, new Gson().toJson(simpleProgramme));
    }

    /**
     * Collects the ids of songs already in the list, so the add screen receives what is already
     * present; a null or empty adapter list sends an empty selection.
     */
    public void goAddSongToSongList() {
        ArrayList<String> selectedSongIds = new ArrayList<>();
        List<OfflineSong> data = getInnerAdapter().getData();
        if (data != null && !data.isEmpty()) {
            for (OfflineSong song : data) {
                selectedSongIds.add(song.sid);
            }
        }
        UIUtils.startAddSongToSongList(mContext, String.valueOf(dataEntity.id), selectedSongIds);
    }

    /**
     * Starts batch selection for this list with an empty preselection, telling the screen whether
     * the user owns the list.
     */
    public void goBatchOperationSongList() {
        boolean isUserMake = isUserMake();
        BatchParams params = new BatchParams();
        params.listId = String.valueOf(dataEntity.id);
        params.songIds = new ArrayList<>();
        params.type = 4;
        params.isUserMake = isUserMake;
        UIUtils.startSelectSongsActivity(mContext, params);
    }

    /**
     * Uses its own ApiTaskUtils, so its listeners do not replace the ones fetchData and
     * getOfflineProgram set on the shared instance.
     */
    public void deleteSongList() {
        loading();
        ApiTaskUtils apiTaskUtils = new ApiTaskUtils<>(mContext);
        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<String>() {
            @Override
            public String call() throws Exception {
                return FMApp.getFMApp().getFmApi().deleteSongList(dataEntity.id);
            }
        }, new ApiTaskUtils.SuccessListener<String>() {
            @Override
            public void onSuccess(String response) throws Exception {
                // Announces the deleted id on the bus before finishing the activity, so other
                // screens can drop the list.
                Bundle bundle = new Bundle();
                bundle.putInt("key_bundle_programme_id", dataEntity.id);
                FMBus.BusEvent event = new FMBus.BusEvent(FMBus.BUS_ID_DELETE_SONG_LIST, bundle);
                FMBus.getInstance().post(event);

                ((Activity) SongListDetailPresenter.this.mContext).finish();
            }
        });
        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                Toaster.showShort((Activity) mContext, R.string.delete_programme_failed);
            }
        });
        apiTaskUtils.setFinallyListener(new ApiTaskUtils.FinallyListener() {
            @Override
            public void onFinally() {
                hideLoadingView();
            }
        });
    }

    /**
     * Forwards to the view, so it must be called after init.
     */
    public void setTitleChangeListener(SongListDetailView.TitleChangeListener titleChangeListener) {
        songListDetailView.setTitleChangeListener(titleChangeListener);
    }

    /**
     * The requested collect state is captured in isCollect and only stored once the server
     * confirms, so the callback and the stats event both see the requested state.
     */
    private void onCollectButtonClicked() {
        if (!FMApp.getFMApp().getAccountManager().isLogin()) {
            GuideDialogUtils.showLoginDialog(mContext, 0, false, null);
            return;
        }
        // The id and the target state are captured before the request, so the callback works with
        // the request's own values even if dataEntity is replaced meanwhile.
        final int pid = dataEntity.id;
        final boolean isCollect = !dataEntity.isCollected;
        new ApiTaskUtils<Integer>(mContext).fetchDataFromNet(new ApiTaskUtils.CallListener<Integer>() {
            @Override
            public Integer call() throws Exception {
                if (isCollect) {
                    return FMApp.getFMApp().getFmApi().collectProgramme(String.valueOf(pid));
                } else {
                    // Maps the boolean result to 0 for success and 1 for failure, so both branches
                    // share the rule that 0 means the change took effect.
                    return FMApp.getFMApp().getFmApi().unCollectProgramme(pid)? 0: 1;
                }
            }
        }, new ApiTaskUtils.SuccessListener<Integer>() {
            @Override
            public void onSuccess(Integer ret) throws Exception {
                // For collect, 1 shows the complicate_collect_programme message and any other
                // non-zero value shows failure; for uncollect, 1 shows failure. Only 0 changes
                // local state.
                if (isCollect) {
                    if (ret == 1) {
                        Toaster.showShort((Activity) SongListDetailPresenter.this.mContext, R.string.complicate_collect_programme);
                    } else if (ret != 0) {
                        Toaster.showShort((Activity) SongListDetailPresenter.this.mContext, R.string.collect_programme_failed);
                    }
                } else {
                    if (ret == 1) {
                        Toaster.showShort((Activity) SongListDetailPresenter.this.mContext, R.string.uncollect_programme_failed);
                    }
                }
                if (ret == 0) {
                    dataEntity.isCollected = isCollect;
                    // The pre-increment or pre-decrement changes the count by exactly one, for
                    // example 12 becomes 11 after a successful uncollect.
                    dataEntity.collectedCount = isCollect ? ++dataEntity.collectedCount : --dataEntity.collectedCount;
                    updateCollect(isCollect);
                }
            }
        });

        // The stats event is recorded at once with the requested action, whatever the server later
        // answers.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("redheart_content", "歌单");
        jsonObject.addProperty("id", dataEntity.id);

        if (isCollect)
            jsonObject.addProperty("redheart_type", "红心");
        else
            jsonObject.addProperty("redheart_type", "取消红心");
        StaticsUtils.recordEvent(mContext, "redheart_click", jsonObject);

    }

    /**
     * Keeps the playback manager in step only when the list being played is this one, then tells
     * other components by broadcast.
     */
    private void updateCollect(boolean isCollect) {
        songListDetailView.updateCollectButton(dataEntity);
        if (ServiceUtils.getPlayListId() == dataEntity.id) {
            playbackListManager.updateCollected(isCollect);
        }
        notifyProgramme(dataEntity.id, isCollect);
    }

    /**
     * Broadcasts the programme id and its new collect state.
     */
    private void notifyProgramme(int id, boolean isCollect) {
        Intent intent = new Intent("com.talderex.radio.action.update_programme");
        intent.putExtra("com.talderex.radio.extra_key", id);
        intent.putExtra("com.talderex.radio.extra_key_1", isCollect);
        mContext.sendBroadcast(intent);
    }

    /**
     * Builds share text from the first three songs at most, for example songs A, B, C, D give
     * "1.A\n2.B\n3.C\n"; the adapter list must be non-null here.
     */
    public void onShareButtonButtonClicked() {
        FragmentActivity mContext = (FragmentActivity) this.mContext;
        if (mContext != null) {
            ShareData shareData = new ShareData();
            shareData.playListId = dataEntity.id;
            shareData.playListType = type;
            shareData.playListName = dataEntity.title;
            shareData.playListCover = dataEntity.cover;
            shareData.threeSongInSongList = "";
            List<OfflineSong> songs = getInnerAdapter().getData();
            if (!songs.isEmpty()) {
                for (int i = 0; i < songs.size(); i++) {
                    if (i > 2) {
                        break;
                    }
                    shareData.threeSongInSongList += (i + 1) + "." + songs.get(i).title + "\n";
                }
            }
            new ShareDialog(mContext, shareData, 2).show();
        }
    }

    /**
     * Only the song id and like flag are used; the remaining metadata is ignored.
     */
    public void updateMeta(String sid, String title, String artist, boolean like, boolean starred) {
        changeRedHeart(sid, like);
        updatePlayIndicator();
    }

    /**
     * Updates the first row whose id matches and stops there; an empty id or a missing adapter
     * does nothing.
     */
    public void changeRedHeart(String sid, boolean like) {
        if (sid == null || sid.isEmpty() || getInnerAdapter() == null) {
            return;
        }
        List<OfflineSong> list = getInnerAdapter().getData();
        if (list == null) {
            return;
        }
        final int size = list.size();
        for (int i = 0; i < size; i++) {
            OfflineSong song = list.get(i);
            if(song.sid.equals(sid)) {
                song.like = like ? 1:0;
                getInnerAdapter().notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Hides the collect button when the logged-in user created the list, and shows it otherwise or
     * when nobody is logged in.
     */
    private void updateIsMake(String id) {
        AccountManager accountManager = FMApp.getFMApp().getAccountManager();
        int visibility = accountManager.isLogin() && id.equals(accountManager.getUserId()) ? View.GONE : View.VISIBLE;
        songListDetailView.setCollectVisibility(visibility);
    }

    /**
     * Fetches the same programme at the offline bitrate on the shared ApiTaskUtils; a failure
     * falls back to dataEntity, so a download still has something to use.
     */
    private void getOfflineProgram(final int kbps) {
        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                offlineProgramme = dataEntity;
            }
        });

        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<Programme>() {
            @Override
            public Programme call() throws Exception {
                return FMApp.getFMApp().getFmApi().getProgrammeDetail(String.valueOf(dataEntity.id), kbps);
            }
        }, new ApiTaskUtils.SuccessListener<Programme>() {
            @Override
            public void onSuccess(Programme programme) throws Exception {
                offlineProgramme = programme;
            }
        });
    }

    /**
     * Passes the programme's update time to the playback list manager.
     */
    private void setUpdatedTime(Programme result) {
        playbackListManager.setUpdatedTime(result.updatedTime);
    }

    /**
     * The play indicator follows the service's track once it connects, and is cleared or kept
     * by the same rule when it goes away.
     */
    public void updateServiceConnected() {
        updatePlayIndicator();
    }

    /**
     * Same refresh as on connect: the indicator is cleared or kept by whether this list is the one
     * being played.
     */
    public void updateServiceDisconnected() {
        updatePlayIndicator();
    }

    /**
     * The playing flag is not used; the adapter is only redrawn.
     */
    public void updateState(boolean playing) {
        if (getInnerAdapter() != null)
            getInnerAdapter().notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int position, View view) {
        if (checkCanPlay(position)) {
            handleItemClick(position, false);
        } else {
            CustomToasts.MakeText(mContext, mContext.getText(R.string.copyright_tip)).show();
        }

    }

    /**
     * Status 1 and 2 block playback and every other value allows it; for example, a row with
     * status 2 returns false.
     */
    private boolean checkCanPlay(int position) {
        int status = getInnerAdapter().getData().get(position).status;
        switch (status) {
            case 1:
                return false;
            case 2:
                return false;
            default:
                return true;
        }

    }

    /**
     * Plays from the tapped row, or from row 0 for the header button; an empty list does nothing.
     */
    private void handleItemClick(int position, boolean shuffle) {
        BaseSongListAdapter adapter = getInnerAdapter();
        if (adapter.getData() == null || adapter.getData().size() == 0) {
            return;
        }
        OfflineSong offlineSong = adapter.getData().get(position);
        // The QQ music prompt takes priority over every network check.
        boolean isQQOffline = QQMusicUtil.isShowQQMusicDialog(offlineSong);
        if (isQQOffline) {
            QQMusicUtil.showQQMusicAlert((FragmentActivity) mContext);
        } else {
            final List<OfflineSong> adapterAllSongs = adapter.getData();
            //没有网络的情况下播放为离线状态的，需要播完全部离线状态下的歌曲为止
            if (offlineSong.isOffline()
                    && !networkManager.canPlayOnline(mContext)) {
                // When offline play is needed, the queue holds only downloaded songs and the index
                // is remapped into it: for list [A, B offline, C offline], tapping C plays [B, C]
                // from index 1.
                List<OfflineSong> offlineSongs = getOfflineSongsInCurrentSongList();
                if (offlineSongs != null && !offlineSongs.isEmpty()) {
                    String currentSongId = offlineSong.sid;
                    int currentOfflineIndex = 0;
                    int size = offlineSongs.size();
                    // The loop does not break, so if an id appeared twice the last match would be
                    // used.
                    for (int i = 0; i < size; i++) {
                        if (offlineSongs.get(i).sid.equals(currentSongId)) {
                            currentOfflineIndex = i;
                        }
                    }
                    playProgramme(offlineSongs, currentOfflineIndex, true, shuffle);
                } else {
                    Toaster.show("离线歌曲列表为空");
                }
            } else {
                // Without Wi-Fi and without permission to play online, mobile data asks for
                // confirmation first, and no connection just shows a toast.
                if (!NetworkManager.isWifiConnected(mContext) && !networkManager.canPlayOnline(mContext)) {
                    if (NetworkManager.isMobileConnected(mContext) && !networkManager.canPlayOnline(mContext)) {
                        new NetworkOpenTipDialog().showOpenMobileNetDialog(mContext, false).setOnDialogResultListener(new NetworkOpenTipDialog.OnDialogResultListener() {
                            @Override
                            public void onOkClicked() {
                                // The play request waits for the dialog's OK; position and shuffle
                                // are captured by the callback.
                                playProgramme(adapterAllSongs, position, false, shuffle);
                            }
                        });

                    } else if (!NetworkManager.isConnected(mContext)) {
                        Toaster.show(mContext.getString(R.string.check_net_work));
                    }
                } else {
                    playProgramme(adapterAllSongs, position, false, shuffle);
                }
            }
            // The indicator refreshes right away, even while the mobile-data dialog is still open.
            updatePlayIndicator();
        }
    }

    /**
     * The highlight shows only when this list is the active playback list; a current track not
     * found in the list falls back to row 0, and -1 clears the highlight.
     */
    private void updatePlayIndicator() {
        if (getInnerAdapter() == null) return;
        if (isCurrentPlaying()) {
            int playIndicatorIndex = getPlayIndicatorIndex(ServiceUtils.getTrackId());
            if (playIndicatorIndex < 0) playIndicatorIndex = 0;
            getInnerAdapter().setCheckedItem(playIndicatorIndex);
        } else {
            getInnerAdapter().setCheckedItem(-1);
        }
    }

    /**
     * Linear search by song id; a null id or no match gives -1.
     */
    private int getPlayIndicatorIndex(String trackId) {
        if (trackId != null) {
            List<OfflineSong> songs = getInnerAdapter().getData();
            if (songs != null && songs.size() > 0) {
                for (int i = 0; i < songs.size(); i++) {
                    OfflineSong song = songs.get(i);
                    if (trackId.equals(song.sid)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Both the playback-list type and the id must match, so the same id under another type does
     * not count.
     */
    private boolean isCurrentPlaying() {
        return playbackListManager.getPlaybackListType() == type
                && playbackListManager.getPlaybackListId() == dataEntity.id;
    }

    /**
     * Keeps list order and includes only songs whose offline flag is 1.
     */
    private List<OfflineSong> getOfflineSongsInCurrentSongList() {
        List<OfflineSong> offlineSongs = new ArrayList<>();
        List<OfflineSong> songlistData = getInnerAdapter().getData();
        for (OfflineSong offlineSong : songlistData) {
            if (offlineSong.offline == 1)
                offlineSongs.add(offlineSong);
        }
        return offlineSongs;
    }

    /**
     * Warns about mobile data only for online play, converts the rows to playable songs, logs each
     * one, and hands the queue to the playback list manager.
     */
    private void playProgramme(List<OfflineSong> songInProgramme, int songIndex, boolean isOffline, boolean shuffle) {
        if (songInProgramme != null && !songInProgramme.isEmpty()) {
            if (NetworkManager.isMobileConnected(mContext)) {
                if (!isOffline) {
                    Toaster.show(mContext.getString(R.string.using_mobile_network));
                }
            }
            List<Songs.Song> songs = Converter.convertOfflineSongListToSongList(songInProgramme);
            for (Songs.Song song : songs) {
                LogUtils.d(TAG, "islike:" + song.isLike() + " offline:"
                        + song.offline + " status:" +
                        song.status + " title:" + song.title
                        + "singers:" + song.singers + " partnerSourcesJson:" + song.partnerSourcesJson);
            }
            // The current time, dataEntity and the activity listener go along with the queue.
            playbackListManager.switchToOnLineProgramme(
                    type,
                    songs,
                    songIndex,
                    System.currentTimeMillis(),
                    dataEntity, activityListener);
            if (isFromSearch) {
                StaticsUtils.recordEvent(mContext,
                        "play_search_programme",
                        String.valueOf(dataEntity.id));
            }
            // Stores the chosen order, 1 for shuffle and 0 for sequential.
            SharePreferenceForSongListPlayOrder.setOrder(shuffle ? 1 : 0);
        } else {
            Toaster.show("歌单播放列表为空");
        }
    }

    /**
     * False when no data or creator has loaded yet.
     */
    public boolean isUserMake() {
        return dataEntity != null && dataEntity.creator != null ? ProgrammeUtils.checkIsUserMake(dataEntity.creator.id) : false;
    }

    public boolean isPublicProgramme() {
        return dataEntity != null ? dataEntity.isPublic : false;
    }


    /**
     * Replaces the reference with a new task and starts it; the earlier task keeps running.
     */
    private void startInsertOrUpdateTask(Programme programme) {
        if (insertOrUpdateTask != null)
            insertOrUpdateTask = null;
        insertOrUpdateTask = new InsertOrUpdateTask(programme);
        insertOrUpdateTask.execute();
    }

    /**
     * Deletes one song on the server with a separate ApiTaskUtils, then updates the row, the empty
     * view and the counts.
     */
    @Override
    public void delItem(final String songId, final int position) {
        loading();
        ApiTaskUtils apiTaskUtils = new ApiTaskUtils<>(mContext);
        apiTaskUtils.fetchDataFromNet(new ApiTaskUtils.CallListener<String>() {
            @Override
            public String call() throws Exception {
                return FMApp.getFMApp().getFmApi().deleteSong(String.valueOf(dataEntity.id), songId);
            }
        }, new ApiTaskUtils.SuccessListener<String>() {
            @Override
            public void onSuccess(String response) throws Exception {
                songListDetailView.removeItem(position);
                // Clears the highlight, because removing a row shifts positions and the old index
                // would point at another song.
                getInnerAdapter().setCheckedItem(-1);
                updateEmptyView(getInnerAdapter().getData().isEmpty());
                updateSongsCount(dataEntity, position);
            }
        });
        apiTaskUtils.setFailListener(new ApiTaskUtils.FailListener() {
            @Override
            public void onFail(Exception e) throws RuntimeException {
                Toaster.showShort((Activity) mContext, R.string.delete_programme_failed);
            }
        });
        apiTaskUtils.setFinallyListener(new ApiTaskUtils.FinallyListener() {
            @Override
            public void onFinally() {
                hideLoadingView();
            }
        });
    }

    /**
     * Both counters drop by one, for example 10 becomes 9. Deleting the first song posts the full
     * programme; any other position posts only the id and the new count.
     */
    private void updateSongsCount(Programme programme, int position) {
        programme.songsCount--;
        programme.count--;
        updateHeaderUI(programme);
        updateIsMake(programme.creator.id);
        if (position == 0) {
            sendUpdateMakeSongListItemEvent(programme);
        } else {
            sendUpdateMakeSongListCountEvent(programme);
        }
    }

    private void sendUpdateMakeSongListCountEvent(Programme programme) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_bundle_programme_id", programme.id);
        bundle.putInt("key_bundle_count", programme.songsCount);
        FMBus.BusEvent event = new FMBus.BusEvent(FMBus.BUS_ID_DELETE_SONG_FROM_LIST, bundle);
        FMBus.getInstance().post(event);
    }

    /**
     * Can be null before the view creates its adapter, so most callers check for null.
     */
    public BaseSongListAdapter getInnerAdapter() {
        return songListDetailView.adapter;
    }

    public void scrollToTop() {
        songListDetailView.scrollToTop();
    }

    /**
     * Re-matches the shown songs against finished downloads, for use after download progress
     * changes.
     */
    public void updateDownloadState() {
        if (getInnerAdapter() == null) {
            return;
        }
        matchOfflineState(getInnerAdapter().getData());
    }

    /**
     * Only these three playback-list types count as offline.
     */
    private boolean isOffline(int type) {
        return type == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME
                || type == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY_OFFLINE
                || type == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE_OFFLINE;
    }

    /**
     * Starts a fresh cache read; the argument is not used.
     */
    private void iniWithCache(Programme programme) {
        if (initTask != null)
            initTask = null;
        initTask = new InitTask();
        initTask.execute();
    }

    /**
     * Marks each shown song that appears among completed downloads. Flags are only ever set to 1,
     * never cleared, and the nested loop costs downloads × songs comparisons.
     */
    private void matchOfflineState(List<OfflineSong> songs) {
        List<OfflineSong> completedSongs = downloaderManagerNew.getCompletedSongs();
        if (songs == null || songs.isEmpty() || completedSongs == null || completedSongs.isEmpty()) {
            return;
        }
        List<OfflineSong> offlineSongs = new ArrayList<>();
        for (OfflineSong completedSong : completedSongs) {
            for (OfflineSong onlineSong : songs) {
                if (completedSong.sid.equals(onlineSong.sid)) {
                    offlineSongs.add(onlineSong);
                    onlineSong.offline = 1;
                    break;
                }
            }
        }
        getInnerAdapter().notifyDataSetChanged();

        // The download button state is recomputed after the marks change.
        upDataOfflineStatus(songs);

    }

    /**
     * All songs done gives state 1; a list held among cached offline programmes while downloads
     * are running gives 2; anything else gives 3.
     */
    private void upDataOfflineStatus(List<OfflineSong> songs) {
        if (songs == null) {
            return;
        }
        boolean isAllOffline = isAllOffline(songs);
        if (isAllOffline) {
            songListDetailView.upDataOfflineStatus(1);
            return;
        }
        // Membership depends on Programme's equality check against the cached offline programmes.
        boolean isExistInOfflineProgrammes = ProgrammeCacheHelper.getOfflineProgrammes().contains(dataEntity);
        if (isExistInOfflineProgrammes && downloaderManagerNew.isDownloading()) {
            songListDetailView.upDataOfflineStatus(2);
            return;

        } else {
            songListDetailView.upDataOfflineStatus(3);
        }


    }

    /**
     * A song counts as pending only when its status is 0 and it is not downloaded. Rows with other
     * statuses are skipped, so [downloaded, status 1] gives true, and an empty list also gives
     * true.
     */
    private boolean isAllOffline(List<OfflineSong> songs) {
        boolean isAllOffline = false;
        int size = songs.size();
        for (int i = 0; i < size; i++) {
            OfflineSong offlineSong = songs.get(i);
            if(offlineSong.status ==0 && offlineSong.offline != 1){
                return isAllOffline;
            }
        }
        return isAllOffline = true;
    }

    /**
     * Queues offlineProgramme, which may be the offline-bitrate copy, and sets the button to state
     * 2 at once. Per-type stats are recorded only for a positive id.
     */
    private void onOfflineButtonClicked() {
        if (NetworkManager.isMobileConnected(mContext)) {
            Toaster.show(mContext.getString(R.string.using_mobile_network_download));
        }
        downloaderManagerNew.addSongListToDownloadTask(offlineProgramme);
        Toaster.show("开始离线歌单 " + offlineProgramme.title);
        songListDetailView.upDataOfflineStatus(2);
        if (dataEntity.id > 0) {
            if (type == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY) {//离线私人歌单
                StaticsUtils.recordEvent(FMApp.getFMApp(), "dailyPrivateOffline2");
                LogUtils.e(TAG, "onOfflineButtonClicked:离线私人歌单");
            }
            if (type == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE) {//离线用户分享的歌曲歌单
                StaticsUtils.recordEvent(FMApp.getFMApp(), "sharedSongsOffline2");
                LogUtils.e(TAG, "onOfflineButtonClicked:离线用户分享的歌曲歌单");
            }
            if (type == MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME) {//离线普通歌单
                StaticsUtils.recordEvent(FMApp.getFMApp(), "programmeOffline2");
                LogUtils.e(TAG, "onOfflineButtonClicked:离线普通歌单");
            }
        }
    }
}
