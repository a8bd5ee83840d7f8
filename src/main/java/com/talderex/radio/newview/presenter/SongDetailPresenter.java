/*
 * Presents a song's detail page: it owns a SongDetailView, receives the song's SongRelateInfo
 * through setData, and routes the page's button clicks through one onClick switch. Clicks lead to
 * play or pause of the song's related channel, red-heart like toggling, sharing, adding to a song
 * list, offline download and a fading lyric panel. songRelateInfo is the shared state: setData
 * stores it, the red-heart click and updateMeta change its taste status and liked count in place,
 * and setLoveState mirrors the status on the heart icon. Lyric loading and offline queueing run in
 * SafeAsyncTask subclasses whose success callbacks update the view or show toasts.
 */
package com.talderex.radio.newview.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.api.FMApi;
import com.talderex.radio.apimodel.Channels;
import com.talderex.radio.apimodel.Lyric;
import com.talderex.radio.apimodel.ResponseSongGrade;
import com.talderex.radio.apimodel.Singer;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.apimodel.song.RelatedChannel;
import com.talderex.radio.apimodel.song.SongRelateInfo;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.manager.QualityManager;
import com.talderex.radio.mediaplayer.ActionLogManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.model.ShareData;
import com.talderex.radio.newdb.DownloaderManagerNew;
import com.talderex.radio.newview.utils.ApiTaskUtils;
import com.talderex.radio.newview.view.CustomToasts;
import com.talderex.radio.newview.view.ShareDialog;
import com.talderex.radio.newview.view.SongDetailView;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.PlayActivityListener;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartAddRemoveUtil;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartIdUtils;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.FileUtils;
import com.talderex.radio.utils.GuideDialogUtils;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.L;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.NetworkOpenTipDialog;
import com.talderex.radio.utils.OfflineDialogUtil;
import com.talderex.radio.utils.OfflineUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.utils.UIUtils;
import com.talderex.radio.view.lyric.LyricParser;
import com.talderex.radio.view.lyric.LyricView;
import com.talderex.radio.view.lyric.PlayListItem;

import java.util.ArrayList;

/**
 * Serves as the single click listener for every button that setData wires, so a new button also
 * needs a case in onClick.
 */
public class SongDetailPresenter extends BasePresenter<SongRelateInfo> implements View.OnClickListener {
    private static final String TAG = "SongDetailPresenter";
    private SongDetailView detailView;
    /**
     * songId and ssId come from the constructor, not from songRelateInfo; the lyric load and the
     * grade post use them, while red-heart, share, add and offline use songRelateInfo.getSid().
     */
    private String songId;
    /**
     * Null until setData runs; the handlers that dereference it without a check (setLoveState, the
     * cover and red-heart clicks) only become reachable once setData has stored it and attached
     * the listeners.
     */
    private SongRelateInfo songRelateInfo;

    private String ssId;
    private final int From;
    private PlayActivityListener activityListener;
    /**
     * Holds the latest lyric load so startLoadLyric can cancel it before starting another.
     */
    private LoadLyricTask loadLyricTask;
    public static final int REQUEST_LOGIN = 1;

    private DownloaderManagerNew downloaderManagerNew;

    private QualityManager qualityManager;
    private FMApi newFMApi;

    /**
     * All fields are assigned before init runs, because init reads From and mContext to build the
     * view.
     */
    public SongDetailPresenter(Context context, PlayActivityListener activityListener, String songId, String ssId, int From) {
        super(context);
        this.activityListener = activityListener;
        this.songId = songId;
        this.ssId = ssId;
        this.From = From;
        init();
    }

    @Override
    public void init() {
        // The view gets this presenter, but no listeners are attached to it until setData.
        detailView = new SongDetailView(mContext, this);
        detailView.setFrom(From);

        // Managers and the API client are read once from the application object; AddToDownloadTask
        // later uses them from its background call.
        downloaderManagerNew = FMApp.getFMApp().getDownloaderManagerNew();
        qualityManager = FMApp.getFMApp().getQualityManager();
        newFMApi = FMApp.getFMApp().getFmApi();
        initOfflineState();
    }

    @Override
    public View getView() {
        return detailView.getView();
    }

    @Override
    public void updatePlayState(int state) {
        // The state argument is not consulted; the button shows playing only when this page's
        // related channel is the service's current play list and the service reports playing.
        if (isCurrentPlaying()) {
            if (ServiceUtils.isPlaying()) {
                detailView.setPlayState(true);
            } else {
                detailView.setPlayState(false);
            }
        }else {
            detailView.setPlayState(false);
        }
    }

    public void setActionBarVisibility(boolean visibility) {
        detailView.setActionBarVisibility(visibility);
    }
    @Override
    public void showNoData() {
        detailView.showNoData();
    }

    @Override
    public void setData(SongRelateInfo data) {
        // Stored before any listener is attached, so every click handler wired below sees non-null
        // data.
        songRelateInfo = data;
        detailView.setData(songRelateInfo);
        detailView.setBackClickListener(this);

        detailView.setPlaySongClickListener(this);
        detailView.setOfflineClickListener(this);
        detailView.setShareClickListener(this);
        detailView.setAddClickListener(this);
        detailView.setDeskCoverClickListener(this);
        detailView.setFmCoverClickListener(this);
        detailView.setFmPlayClickListener(this);
        detailView.setRedHraetClickListener(this);
        setLoveState();

        // A single tap reported by the view fades the lyric panel out.
        detailView.setSingleTapUpListener(() -> showLyric(false));
        detailView.setItemClickListener((position, v) -> {
            // position indexes the singer list of the data passed to this call; tapping position 1
            // opens the artist page for getSinger().get(1).id.
            Singer singer = data.getSinger().get(position);
            String artistId = singer.id;
            UIUtils.startArtistActivity((Activity) mContext, false, artistId, 0);
        });
    }

    /**
     * Posts a grade keyed by songId, the letter g, then ssId; songId 123 with ssId ab gives
     * 123gab. The reply callback does nothing.
     */
    public void scoreSong(int grade) {
        new ApiTaskUtils<ResponseSongGrade>(mContext).fetchDataFromNet(() -> {
            return FMApp.getFMApp().getFmApi().postSongGrade(songId + "g" + ssId, String.valueOf(grade));
        }, data -> {
        });
    }

    private boolean isCurrentPlaying(){
        // Needs both the data and its related channel; without either the page always counts as
        // not playing.
        if(songRelateInfo != null && songRelateInfo.getRelatedChannel() != null) {
            return songRelateInfo.getRelatedChannel().getId() == ServiceUtils.getPlayListId();
        }
        return false;
    }

    /**
     * Builds a Channels.Channel from the related channel's id, name, intro and cover and asks the
     * playback list manager to switch to it, passing the activity listener along.
     */
    private void playMHz(){

        // Recorded before the null check, so the event is logged even when there is no related
        // channel to play.
        StaticsUtils.recordEvent(mContext, "SongPageMHzPlayed");

        RelatedChannel ch = songRelateInfo.getRelatedChannel();
        if (ch != null) {
            Channels.Channel channel = new Channels.Channel();
            channel.id = ch.getId();
            channel.name = ch.getName();
            channel.intro = ch.getIntro();
            channel.cover = ch.getCover();
            FMApp.getFMApp().getPlaybackListManager().switchToChannel(false, channel, activityListener);
        }
    }

    /**
     * Publishes the like change on FMBus under the single-song red-heart id, with song_id and like
     * in the extras, for subscribers of that id.
     */
    private void sendSingleSongRedHeartChanged(String songId, boolean like) {
        Bundle extras = new Bundle();
        extras.putString("song_id", songId);
        extras.putBoolean("like", like);
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_SINGLE_SONG_RED_HEART_CHANGED, extras));
    }

    private void setLoveState() {
        // Taste status 1 means liked and shows the red heart; any other value shows the gray one.
        // Requires songRelateInfo to be set.
        boolean isLiked = songRelateInfo.getTasteStatus()==1;
        if (isLiked) {
            detailView.ivRedHraet.setImageResource(R.drawable.ic_red_heart_red);
        } else {
            detailView.ivRedHraet.setImageResource(R.drawable.ic_red_heart_gray);
        }
    }

    /**
     * Applies a like change from outside only when it concerns this page's sid and actually flips
     * the state. Example: like=true on status 0 with 10 likes gives status 1 and 11 likes; a
     * second like=true finds status 1 and changes nothing, so the count is not bumped twice.
     */
    public void updateMeta(String sid, String ssid, String type, boolean like, boolean success){
        if (songRelateInfo != null && TextUtils.equals(songRelateInfo.getSid(), sid)) {
            if(like && songRelateInfo.getTasteStatus()==0
                    || !like && songRelateInfo.getTasteStatus()==1){
                songRelateInfo.setTasteStatus(like?1:0);
                songRelateInfo.setLikedCount(like ? songRelateInfo.getLikedCount()+1 : songRelateInfo.getLikedCount()-1);
                setLoveState();
            }
        }
    }

    /**
     * Adding stores the song through RedHeartAddRemoveUtil, appends its id and shows a toast.
     * Removal happens only when taste status is already 0, which holds because onClick flips the
     * status before calling this.
     */
    private void updateRedHeartCount(boolean addToRedHeart) {
        if (songRelateInfo != null) {
            OfflineSong song = new OfflineSong(songRelateInfo);
            if (addToRedHeart) {
                RedHeartAddRemoveUtil.addRedHeart(song);
                RedHeartIdUtils.appendRedHeartId(song.sid);
                CustomToasts.MakeText(mContext, mContext.getResources().getString(R.string.str_song_heart)).show();
            } else {
                if (songRelateInfo.getTasteStatus() == 0) {
                    RedHeartAddRemoveUtil.removeRedHeart(song.sid);
                    RedHeartIdUtils.removeRedHeartId(song.sid);
                }
            }
        }
    }

    private void addSongs() {
        FMApp app = FMApp.getFMApp();
        // Logged-out users get the login dialog; otherwise a one-element list holding this song's
        // sid opens the batch add screen.
        if (!app.getAccountManager().isLogin()) {
            GuideDialogUtils.showLoginDialog(mContext, 1, false, null);
        } else {
            ArrayList<String> songIds = new ArrayList<>(1);
            songIds.add(songRelateInfo.getSid());
            UIUtils.startBatchOperateAddActivity(mContext, songIds);
        }
    }

    /**
     * Copies ids, cover, artist, title and url into ShareData for the share dialog; with no data
     * nothing happens.
     */
    private void shareSong() {
        if (songRelateInfo != null) {
            ShareData shareData = new ShareData();
            shareData.sid = songRelateInfo.getSid();
            shareData.ssid = songRelateInfo.getSsid();
            shareData.trackCoverUrl = songRelateInfo.getPicture();
            shareData.artistName = songRelateInfo.getArtist();
            shareData.trackName = songRelateInfo.getTitle();
            shareData.trackUrl = songRelateInfo.getUrl();
            new ShareDialog(mContext, shareData, 3).show();
        }
    }
    
    private void showLyric(boolean show) {
        // Showing fades rlLyric from alpha 0.2 to 1.0, hiding from 1.0 to 0.2, both over the
        // platform's short animation time; visibility itself is switched by LyricAnimatorAdapter.
        if (show) {
            ImageUtils.startAlphaAnimation(detailView.rlLyric, 0.2f, 1.0f,
                    mContext.getResources().getInteger(android.R.integer.config_shortAnimTime), new LyricAnimatorAdapter(true));
        } else {
            ImageUtils.startAlphaAnimation(detailView.rlLyric, 1.0f, 0.2f,
                    mContext.getResources().getInteger(android.R.integer.config_shortAnimTime), new LyricAnimatorAdapter(false));
        }
    }

    private class LyricAnimatorAdapter extends AnimatorListenerAdapter {
        private final boolean show;
        public LyricAnimatorAdapter(boolean show) {
            this.show = show;
        }
        @Override
        public void onAnimationStart(Animator animation) {
            // Made visible at the start of the fade-in so the rising alpha can be seen.
            if (show) {
                detailView.rlLyric.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (show) {
                // Lyrics are loaded only after the fade-in ends, so every opening of the panel
                // starts a new load.
                updateLyric();
            } else {
                // Alpha goes back to 1.0 as the panel becomes GONE, so it is not left at 0.2.
                detailView.rlLyric.setAlpha(1.0f);
                detailView.rlLyric.setVisibility(View.GONE);
            }
        }
    }

    private void updateLyric() {
        // Without both ids the lyric view is marked Failed at once and nothing is loaded.
        if (songId != null && ssId != null) {
            startLoadLyric(songId, ssId);
        } else {
            detailView.lyricView.setLoadingState(LyricView.LoadingState.Failed);
        }
    }
    
    private void play(int playType) {
        // For the channel already playing this toggles pause and play. Otherwise it starts the
        // channel at once on Wi-Fi or when online playback is allowed, asks through a dialog on
        // mobile data when it is not, and shows a network toast when nothing is connected.
        if (isCurrentPlaying()) {
            if (ServiceUtils.isPlaying()) {
                ServiceUtils.pause();
            } else {
                ServiceUtils.play();
            }
        } else {
            NetworkManager networkManager = FMApp.getFMApp().getNetworkManager();
            if (NetworkManager.isWifiConnected(mContext) || networkManager.canPlayOnline(mContext)) {
                playMHz();
            } else if (NetworkManager.isMobileConnected(mContext) && !networkManager.canPlayOnline(mContext)) {
                // The channel starts only if the user confirms in the mobile data dialog.
                new NetworkOpenTipDialog().showOpenMobileNetDialog(mContext,
                        false).setOnDialogResultListener(
                        new NetworkOpenTipDialog.OnDialogResultListener() {
                            public void onOkClicked() {
                                playMHz();
                            }
                        }
                );
            } else if (!NetworkManager.isConnected(mContext)) {
                Toaster.show(mContext.getString(R.string.check_net_work));
            }
        }
    }

    private void updatePlayingState() {
        // Same rule as updatePlayState: playing is shown only for the current channel while the
        // service plays.
        if(isCurrentPlaying()) {
            if (ServiceUtils.isPlaying()) {
                detailView.setPlayState(true);
            } else {
                detailView.setPlayState(false);
            }
        } else {
            detailView.setPlayState(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Ids without a case here are ignored.
        switch (view.getId()) {
            case R.id.rl_back_arrow:
                ((Activity) mContext).finish();
                break;
            case R.id.iv_desk_cover:
                // Opens the album page using the release id and ssid of this song.
                UIUtils.startAlbumActivity((Activity) mContext,
                        songRelateInfo.getRelease().id,
                        songRelateInfo.getRelease().ssid, 0);
                break;
            case R.id.iv_fm_play:
                play(R.id.iv_fm_play);
                break;
            case R.id.iv_play:
                play(R.id.ivPlay);
                break;
            case R.id.tv_collect:
                StaticsUtils.recordEvent(mContext, "SongPageLyrics");
                // The panel counts as shown until its fade-out ends and sets it GONE, so a click
                // during the fade-out asks to hide it again.
                if (detailView.rlLyric.getVisibility()==View.GONE) {
                    showLyric(true);
                } else {
                    showLyric(false);
                }
                break;
            case R.id.rlShare:
                StaticsUtils.recordEvent(mContext, "SongPageShare");
                if (songRelateInfo != null) {
                    shareSong();
                }
                break;
            case R.id.rlAddToSongList:
                if (songRelateInfo != null) {
                    addSongs();
                }
                break;
            case R.id.rlOffline:
                if (songRelateInfo != null) {
                    OfflineDialogUtil.INSTANCE.checkCopyRight((Activity) mContext, () -> {

                        String sid = songRelateInfo.getSid();
                        if (sid != null && !sid.isEmpty() && needToDownload(sid)) {
                            if (canDownloadSong(ServiceUtils.getPlaybackListType())) {
                                download();
                            }
                        }
                    });
                }
                break;
            case R.id.rlRedHraet:
                FMApp fmApp = FMApp.getFMApp();
                // Logged-out users get the login dialog and the like state does not change.
                if (!fmApp.getAccountManager().isLogin()) {
                    GuideDialogUtils.showLoginDialog(mContext, 0, false, null);
                } else {
                    StaticsUtils.recordEvent(mContext, "SongPageRedheart");

                    // Read before the flip; for example, liked (1) with 5 likes becomes 0 with 4
                    // likes, and updateRedHeartCount then removes the local red-heart entry.
                    boolean isLiked = songRelateInfo.getTasteStatus()==1;

                    // When this song is the track playing, the service toggles the like itself;
                    // otherwise the page sends the like or unlike action log and posts the FMBus
                    // event on its own.
                    if (TextUtils.equals(songRelateInfo.getSid(), ServiceUtils.getTrackId())) {
                        ServiceUtils.toggleLike();
                        songRelateInfo.setTasteStatus(isLiked?0:1);
                        songRelateInfo.setLikedCount(isLiked ? songRelateInfo.getLikedCount()-1 : songRelateInfo.getLikedCount()+1);
                        updateRedHeartCount(!isLiked);
                        setLoveState();
                    } else {
                        String sid = songRelateInfo.getSid();
                        songRelateInfo.setTasteStatus(isLiked?0:1);
                        songRelateInfo.setLikedCount(isLiked ? songRelateInfo.getLikedCount()-1 : songRelateInfo.getLikedCount()+1);
                        if (isLiked) {
                            ActionLogManager.getInstance().sendUnLikeActionLog(sid,"",MediaPlaybackService.PLAYBACKLIST_TYPE_SINGLE_SONG);
                        } else {
                            ActionLogManager.getInstance().sendLikeActionLog(sid,"",MediaPlaybackService.PLAYBACKLIST_TYPE_SINGLE_SONG);
                        }
                        sendSingleSongRedHeartChanged(sid, !isLiked);
                        setLoveState();
                        updateRedHeartCount(!isLiked);
                    }
                }
                break;
        }
    }
    
    public void onBackPressed() {
        // Back first fades out an open lyric panel; only a press with the panel GONE finishes the
        // activity.
        if(detailView.rlLyric.getVisibility() == View.VISIBLE) {
            showLyric(false);
        } else {
            ((Activity) mContext).finish();
        }
    }

    /**
     * Loads lyric text for one sid and ssid off the main thread, reading the local cache first and
     * the network second, then hands the parsed lyric to the lyric view.
     */
    private class LoadLyricTask extends SafeAsyncTask<Lyric> {
        private String sid;
        private String ssid;
        public LoadLyricTask(String sid, String ssid) {
            this.sid = sid;
            this.ssid = ssid;
        }

        @Override
        protected void onPreExecute() throws Exception {
            super.onPreExecute();
            // Clears the view only when both sid and ssid differ from what it shows; reopening the
            // same song keeps the old lines until the new ones arrive.
            if (!TextUtils.equals(sid, detailView.lyricView.getSid())
                    && !TextUtils.equals(ssid, detailView.lyricView.getSsid())) {
                detailView.lyricView.clear();
            }
        }

        @Override
        public Lyric call() throws Exception {
            // The cache key is plain concatenation: sid 12 and ssid ab give 12ab.
            String key = sid + ssid;
            String lyric = FileUtils.getLyric(key);
            // A missing or empty cache entry triggers a network fetch, and the fetched text is
            // saved under the same key before being returned.
            if (TextUtils.isEmpty(lyric)) {
                Lyric lyricInfo = FMApp.getFMApp().getFmApi().getLyric(sid, ssid);
                FileUtils.saveLyric(key, lyricInfo.lyric);
                return lyricInfo;
            } else {
                Lyric lyricInfo = new Lyric();
                lyricInfo.lyric = new String(lyric);
                return lyricInfo;
            }
        }

        @Override
        protected void onSuccess(Lyric model) throws Exception {
            detailView.lyricView.setLoadingState(LyricView.LoadingState.Success);
            // The parser takes title and length from songRelateInfo, while the view is tagged with
            // the task's sid and ssid so the next onPreExecute can compare them.
            PlayListItem item = new PlayListItem(songRelateInfo.getTitle(), songRelateInfo.getLength(), false);
            LyricParser parser = new LyricParser(model.lyric, item);
            detailView.lyricView.setLyric(parser, sid, ssid, 0L, 1);
            detailView.lyricView.invalidate();
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // Any failure in call, including a network error, leaves the view in the Failed state.
            super.onException(e);
            detailView.lyricView.setLoadingState(LyricView.LoadingState.Failed);
        }
    }

    @Override
    public void loading() {

    }

    /**
     * Cancels the previous load, if any, before starting the new one, so two tasks are not left
     * writing to the lyric view.
     */
    private void startLoadLyric(String sid, String ssid) {
        if (loadLyricTask != null) {
            loadLyricTask.cancel(true);
            loadLyricTask = null;
        }
        loadLyricTask = new LoadLyricTask(sid, ssid);
        loadLyricTask.execute();
    }

    /**
     * True only for a non-empty sid that is neither downloaded nor already queued; each rejection
     * shows its own toast.
     */
    private boolean needToDownload(String sid) {
        if (sid != null && !sid.isEmpty()) {

            //检查是否已下载
            if (downloaderManagerNew.isSongDownloaded(sid)) {
                Toaster.show("歌曲已经离线");
                return false;
            }

            //检查是否已在队列中
            if (downloaderManagerNew.isSongInDownloadQueue(sid)) {
                Toaster.show("歌曲已添加到离线队列中...");
                return false;
            }
            return true;
        }
        return false;
    }

    private void download() {

        // This acts on the page's own song, songRelateInfo, which need not be the one playing.
        // Its like is its taste status, not the fixed 1 of that constructor.
        final Songs.Song song = new OfflineSong(songRelateInfo);
        song.like = songRelateInfo.getTasteStatus();
        int listType = ServiceUtils.getPlaybackListType();
        // Returns silently, with no toast and no event, when the playback list type is 2.
        if (song == null || listType == MediaPlaybackService.PLAYBACKLIST_TYPE_LOCAL) {
            return;
        }
        // When connected, download rechecks needToDownload, then lets
        // OfflineUtils.checkAvailableOffline decide: on true the task starts here, on false the
        // lambda passed to it is the only way doDownloadTask can still run.
        if (NetworkManager.isConnected(mContext)) {

            if (!needToDownload(song.sid)) {
                return;
            }

            if (!OfflineUtils.checkAvailableOffline(song, mContext, () -> doDownloadTask(song))) {
                return;
            }

            doDownloadTask(song);

        } else {
            Toaster.show(mContext.getString(R.string.check_net_work));
        }
        // Also recorded after the no-network toast, since only the earlier returns skip it.
        StaticsUtils.recordEvent(mContext, "download_song", song.sid);
    }

    private void doDownloadTask(Songs.Song song) {
        //开启手动下载任务
        AddToDownloadTask task = new AddToDownloadTask(song);
        task.execute();
    }

    /**
     * Queues a song for offline download in call and turns the integer result into a toast in
     * onSuccess: 0 already_in_offline_list, 1 error_insert_to_offline_list, 2
     * download_state_running, -1 error_download_no_free_space; other results show nothing.
     */
    class AddToDownloadTask extends SafeAsyncTask<Integer> {
        private final Songs.Song song;

        public AddToDownloadTask(Songs.Song song) {
            this.song = song;
        }

        @Override
        protected void onPreExecute() throws Exception {

        }

        @Override
        public Integer call() throws Exception {
            try {
                // Free space is checked first, before any network request, and its absence yields
                // -1.
                if (!OfflineUtils.hasFreeSpace(mContext)) {
                    return -1;
                }

                // When the song's bitrate differs from the configured offline bitrate, a new url
                // is fetched at that bitrate and the metadata is copied into a new Song; kbps 128
                // with an offline setting of 320 queues a 320 copy. A null or non-numeric kbps
                // throws NumberFormatException, which is caught so the original song is queued
                // below.
                if (Integer.parseInt(song.kbps) != qualityManager.getOfflineKbps()) {
                    String songUrl = newFMApi.getSongUrl(song.sid, song.ssid, qualityManager.getOfflineKbps());

                    Songs.Song newSong = new Songs.Song();
                    newSong.kbps = String.valueOf(qualityManager.getOfflineKbps());
                    newSong.url = songUrl;
                    // The new copy carries the current time as its update time, and its kbps and
                    // url come from the offline bitrate, not from the original song.
                    newSong.updateTime = System.currentTimeMillis();

                    newSong.title = song.title;
                    newSong.aid = song.aid;
                    newSong.album = song.album;
                    newSong.albumtitle = song.albumtitle;
                    newSong.artist = song.artist;
                    newSong.company = song.company;
                    newSong.length = song.length;
                    newSong.like = song.like;
                    newSong.offline = song.offline;
                    newSong.picture = song.picture;
                    newSong.publicTime = song.publicTime;
                    newSong.ratingAvg = song.ratingAvg;
                    newSong.sid = song.sid;
                    newSong.ssid = song.ssid;
                    newSong.subtype = song.subtype;
                    newSong.status = song.status;
                    newSong.singers =song.singers;

                    return downloaderManagerNew.addDQSong(newSong);
                }

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // A song already at the offline bitrate is queued with a callback that sets the view's
            // offline state to 3 once offlining succeeds.
            return downloaderManagerNew.addDQSong(song, new DownloaderManagerNew.OfflineSuccess() {
                @Override
                public void offlineSuccess() {
                    LogUtils.e("offlineSuccess===");
                    detailView.updateOfflineState(3);
                }
            });
        }

        @Override
        protected void onSuccess(Integer result) throws Exception {
            L.e("onSuccess", "onSuccess===>" + result);
            if (result == 0) {
                Toaster.showShort((Activity) mContext, R.string.already_in_offline_list);
            } else if (result == 1) {
                Toaster.showShort((Activity) mContext, R.string.error_insert_to_offline_list);
            } else if (result == 2) {
                Toaster.showShort((Activity) mContext, R.string.download_state_running);
            } else if (result == -1) {
                Toaster.showShort((Activity) mContext, R.string.error_download_no_free_space);
            }
        }
    }

    public void setContainerVisibility(boolean visibility){
        detailView.setContainerVisibility(visibility);
    }

    /**
     * Accepts only the playback list types listed here; any other, such as PLAYBACKLIST_TYPE_LOCAL
     * or PLAYBACKLIST_TYPE_SINGLE_SONG, blocks downloads from this page. The value checked is the
     * service's current list type, not the page's From.
     */
    private boolean canDownloadSong(int from) {
        return (from == MediaPlaybackService.PLAYBACKLIST_TYPE_CHANNEL
                || from == MediaPlaybackService.PLAYBACKLIST_TYPE_COLLECT_CHANNEL
                || from == MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME
                || from == MediaPlaybackService.PLAYBACKLIST_TYPE_COLLECT_PROGRAMME
                || from == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE
                || from == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE_OFFLINE
                || from == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY
                || from == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY_OFFLINE
                || from == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME
                || from == MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART);
    }

    public void initOfflineState(){

    }
}
