/*
 * Drives an album detail page, turning an Album into the view's content and reacting to its
 * clicks. setData stores the album, fills the view, wires every listener and sets the offline
 * button state, so most other methods need setData to have run first. A song tap plays either the
 * downloaded subset or the whole album, depending on which songs are downloaded and on network
 * permission, or shows a prompt. matchOfflineState and the play-state callbacks later refresh the
 * list's offline flags and playing row. Collecting runs on a background task and changes local
 * state only on success, and init's download-manager registration must be undone by onDestroy.
 */
package com.talderex.radio.newview.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.talderex.api.ApiError;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.BatchParams;
import com.talderex.radio.apimodel.Singer;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.apimodel.album.Album;
import com.talderex.radio.apimodel.album.AlbumItem;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.model.ShareData;
import com.talderex.radio.newdb.Converter;
import com.talderex.radio.newdb.DownloaderManagerNew;
import com.talderex.radio.newdb.cache.AlbumCacheHelper;
import com.talderex.radio.newview.interfaces.OnItemClickListener;
import com.talderex.radio.newview.utils.QQMusicUtil;
import com.talderex.radio.newview.utils.SongUtils;
import com.talderex.radio.newview.view.AlbumDetailView;
import com.talderex.radio.newview.view.CustomToasts;
import com.talderex.radio.newview.view.ShareDialog;
import com.talderex.radio.support.safeasynctask.SafeAsyncTask;
import com.talderex.radio.ui.PlayActivityListener;
import com.talderex.radio.ui.fragment.album.AlbumPlayer;
import com.talderex.radio.ui.fragment.artist.ArtistChooseDialog;
import com.talderex.radio.utils.ErrorHandler;
import com.talderex.radio.utils.GuideDialogUtils;
import com.talderex.radio.utils.NetworkOpenTipDialog;
import com.talderex.radio.utils.OfflineDialogUtil;
import com.talderex.radio.utils.OfflineUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.utils.UIUtils;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for every view control and receives download-manager callbacks.
 */
public class AlbumDetailPresenter extends BasePresenter<Album> implements View.OnClickListener, DownloaderManagerNew.OnDataUpdateListener {
    private Album album;
    private AlbumDetailView detailView;
    private NetworkManager networkManager;

    private DownloaderManagerNew downloaderManagerNew;
    private PlayActivityListener activityListener;

    /**
     * init runs inside the constructor, so the view and both managers exist once construction
     * returns; activityListener is later handed to AlbumPlayer whenever playback starts.
     */
    public AlbumDetailPresenter(Context context,PlayActivityListener activityListener) {
        super(context);
        this.activityListener = activityListener;
        init();
    }

    @Override
    public void init() {
        detailView = new AlbumDetailView(mContext);

        networkManager = FMApp.getFMApp().getNetworkManager();

        downloaderManagerNew = FMApp
                .getFMApp()
                .getDownloaderManagerNew();
        // The download manager keeps this presenter as a listener until onDestroy removes it.
        downloaderManagerNew.addOnDataUpdateListener(this);

    }


    @Override
    public View getView() {
        return detailView.getView();
    }

    @Override
    public void showNoData() {
        detailView.showNoData();
    }

    @Override
    public void setData(Album album) {
        this.album = album;

        detailView.setData(album);

        setClickListener();

        // Returns early, leaving the button untouched, when the album or its offlineSongs list is
        // null.
        updateOfflineStatus(album);
    }

    private void setClickListener() {
        detailView.setCollectClickListener(this);
        detailView.setShareClickListener(this);
        detailView.setSingerClickListener(this);
        detailView.setBackArrowClickListener(this);
        detailView.setProgrammeTitleClickListener(this);
        detailView.setDescClickListener(this);
        // The method reference routes these two controls through the same onClick switch as the
        // controls that get this directly.
        detailView.setOfflineClickListener(this::onClick);
        detailView.setBatchClickListener(this::onClick);
        detailView.setOnSongItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                if (checkCanPlay(position)) {
                    OfflineSong offlineSong = detailView.songListAdapter.getData().get(position);
                    // The QQ Music alert takes priority over every playback branch below.
                    if (QQMusicUtil.isShowQQMusicDialog(offlineSong)) {
                        QQMusicUtil.showQQMusicAlert((FragmentActivity) mContext);
                    } else {
                        // A downloaded song with online play not permitted plays from the
                        // downloaded subset only, so the adapter index must be mapped into that
                        // subset. For example, with rows A, B, C where A and C are downloaded,
                        // tapping C (position 2) builds [A, C] and plays index 1.
                        if (offlineSong.isOffline() && !networkManager
                                .canPlayOnline(mContext)) {
                            List<OfflineSong> offlineSongs = getOfflineSongsInCurrentAlbum();
                            if (offlineSongs != null && !offlineSongs.isEmpty()) {
                                String sid = offlineSong.sid;
                                int realPosition = 0;
                                int listSize = offlineSongs.size();
                                // The loop has no break, so the last sid match wins, and an
                                // unmatched sid leaves realPosition at 0.
                                for (int i = 0; i < listSize; i++) {
                                    if (offlineSongs.get(i).sid.equals(sid)) {
                                        realPosition = i;
                                    }
                                }
                                playAlbum(realPosition, offlineSongs);
                            }
                        } else if (networkManager
                                .canPlayOnline(mContext)  &&
                                NetworkManager.isConnected(mContext)) {
                            playAlbum(position, album.offlineSongs);
                        } else  if (!NetworkManager.isConnected(mContext)){
                            Toaster.show(mContext.getString(R.string.check_net_work));
                        } else {
                            // Playback starts only from onOkClicked; dismissing the dialog plays
                            // nothing.
                            NetworkOpenTipDialog networkOpenTipDialog = new NetworkOpenTipDialog();
                            networkOpenTipDialog.showOpenMobileNetDialog(mContext, false).setOnDialogResultListener(new NetworkOpenTipDialog.OnDialogResultListener() {
                                @Override
                                public void onOkClicked() {
                                    playAlbum(position, album.offlineSongs);
                                }

                            });
                        }
                    }
                } else {
                    CustomToasts.MakeText(mContext, mContext.getText(R.string.copyright_tip)).show();
                }
            }
        });

        detailView.setSimilarAlbumItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // Only album is null-checked, so position must be a valid index into
                // relatedAlbums.
                if (album != null){
                    AlbumItem albumItem = album.relatedAlbums.get(position);
                    if (albumItem != null){
                        StaticsUtils.recordEvent(mContext, "AlbumPageSimilarSelected");
                        //跳转到对应的专辑详情
                        UIUtils.startAlbumActivity((Activity)mContext,albumItem.id,albumItem.ssid,-1);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id, and ids not listed are ignored.
        switch (view.getId()) {
            case R.id.iv_collect:
                startCollectOperationTask();
                break;
            case R.id.rlBatch:
                goBatchOperateActivity();
                break;
            case R.id.rlOffline:
                OfflineDialogUtil.INSTANCE.checkCopyRight((Activity) mContext, () -> {
                    if (OfflineUtils.checkAvailableOffline(album, mContext, () -> downloadAlbum())) {
                        downloadAlbum();
                    }
                });
                break;
            case R.id.rl_back_arrow:
                ((Activity) mContext).finish();
                break;
            case R.id.tvShare:
                onShareButtonButtonClicked();
                StaticsUtils.recordEvent(mContext, "AlbumPageShare");
                break;
            case R.id.tvSonglistMaker:
                seeArtistDetail();
                break;
            case R.id.tv_programme_title:
            case R.id.tv_desc:
                detailView.showDescDialog();
                break;
            default:
                break;
        }
    }

    private void downloadAlbum() {
        // The cast does not change the value, so this only tests whether mContext is null.
        if ((Activity) mContext == null) return;

        Toaster.show(mContext.getString(R.string.toast_album_start_download, album.title));
        downloaderManagerNew.addAlbumToDownloadTask(album);

        detailView.upDataOfflineStatus(2); //准备下载
    }

    /**
     * Returns false for a null album, a null or empty songList, or an album without an available
     * song. Otherwise it returns true unless some song with status 0 is not offline. Songs with a
     * nonzero status are skipped, so [downloaded, not downloaded with status 1] counts as fully
     * downloaded. offlineSongs must be non-null; updateOfflineStatus checks it first.
     */
    private boolean isAllSongsDownloaded(Album album) {
        if (album == null) return false;
        if (album.songList == null) return false;
        if (album.songList.isEmpty()) return false;
        if (!SongUtils.hasAvailableSong(album)) return false;
        boolean offline = true;
        for (Songs.Song song : album.offlineSongs)
            if (!song.isOffline() && song.status == 0) {
                offline = false;
                break;
            }
        return offline;
    }

    /**
     * Maps the album to the view's offline states: 1 when every playable song is downloaded, 2
     * when the album is in the cache and the manager is downloading, and 3 otherwise.
     */
    private void updateOfflineStatus(Album album) {
        if (album == null || album.offlineSongs == null) return;

        if (isAllSongsDownloaded(album)) {
            detailView.upDataOfflineStatus(1);
        } else {
            // album.id must parse as an int, or this throws NumberFormatException. isDownloading
            // is not tied to this album, so any active download together with a cached album gives
            // state 2.
            if (AlbumCacheHelper.isExist(Integer.parseInt(album.id)) && downloaderManagerNew.isDownloading()) {
                detailView.upDataOfflineStatus(2);
            } else {
                detailView.upDataOfflineStatus(3);
            }
        }
    }

    /**
     * Must run after setData, since album is dereferenced. It rebuilds every offline flag from the
     * completed downloads. If nothing is downloaded at all, every flag is cleared.
     */
    public void matchOfflineState() {
        if (detailView.songListAdapter == null) return;

        List<OfflineSong> allSongList = album.offlineSongs;
        List<OfflineSong> localSongList = getOfflineSongs();
        if (allSongList == null || allSongList.isEmpty()) {
            return;
        }
        if (localSongList == null) {
            localSongList = new ArrayList<>();
        }

        // Clearing all flags first makes songs that are no longer completed lose their mark.
        for (OfflineSong song : allSongList) {
            song.offline = 0;
        }

        // Marks by sid across both lists, so a song's position in the completed list does not
        // matter, and duplicate sids simply set the same flag again.
        for (OfflineSong localSong : localSongList) {
            for (OfflineSong netSong : allSongList) {
                if (localSong.sid.equals(netSong.sid)) {
                    netSong.offline = 1;
                }
            }
        }

        // The list is redrawn before the button state is recomputed from the same flags.
        updateDataSet();
        updateOfflineStatus(album);
    }

    private void updateDataSet() {
        detailView.songListAdapter.notifyDataSetChanged();
    }

    private List<OfflineSong> getOfflineSongs() {
        return downloaderManagerNew.getCompletedSongs();
    }

    private void onShareButtonButtonClicked() {
        if (album == null) {
            return;
        }
        FragmentActivity activity = (FragmentActivity) mContext;
        if (activity == null) return;
        ShareData shareData = new ShareData();
        // album.id must be numeric here as well.
        shareData.playListId = Integer.valueOf(album.id);
        shareData.albumId = album.getRealId();
        shareData.albumTitle = album.title;
        shareData.playListCover = album.picture;
        shareData.threeSongInSongList = "";
        List<Songs.Song> songList = album.songList;
        if (songList != null && !songList.isEmpty()) {
            int songListSize = songList.size();
            // Since i runs while i <= 2, at most three songs are added, giving text such as
            // "1.A\n2.B\n3.C\n", and fewer when the list is shorter.
            int max = 2;
            for (int i = 0; i < songListSize && i <= max; i++) {
                shareData.threeSongInSongList = shareData.threeSongInSongList + (i + 1) + "." + songList.get(i).title + "\n";
            }
        }
        ShareDialog shareDialog = new ShareDialog(activity, shareData, 5);
        shareDialog.show();
    }

    private void seeArtistDetail() {
        if (album == null) {
            return;
        }
        List<Singer> singerList = album.singers;
        if (singerList == null || singerList.isEmpty()) {
            Toaster.show(mContext.getString(R.string.toast_artist_info_empty));
            return;
        }

        StaticsUtils.recordEvent(mContext, "AlbumPageEnteredArtistPage");
        chooseArtist(singerList);
    }

    private void chooseArtist(List<Singer> singerList) {
        // A single singer opens directly, while several singers open a chooser that closes after a
        // pick.
        if (singerList.size() == 1) {
            seeArtist(0, singerList);
        } else {
            final ArtistChooseDialog artistChooseDialog = new ArtistChooseDialog(mContext,
                    Converter.convertSingerToSimilarArtists(singerList));
            artistChooseDialog.setOnItemClicked(new ArtistChooseDialog.OnItemClicked() {
                @Override
                public void onClick(int position) {
                    seeArtist(position, singerList);
                    artistChooseDialog.dismiss();
                }
            });
            artistChooseDialog.show();
        }
    }

    private void seeArtist(final int position, List<Singer> singerList) {
        Singer singer = singerList.get(position);
        if (singer == null) return;

        String artistId = singer.id;
        if (artistId != null && !artistId.isEmpty()) {
            // An id of "0" only shows a toast, and a null or empty id does nothing.
            if (artistId.equals("0")) {
                Toaster.show(mContext.getString(R.string.toast_artist_info_no_exist));
            } else {
                UIUtils.startArtistActivity((Activity) mContext, false, artistId, 3);
            }
        }
    }

    /**
     * 检查歌曲是否可播放
     */
    private boolean checkCanPlay(int position) {
        OfflineSong offlineSong = detailView.songListAdapter.getData().get(position);
        if (offlineSong.status == 1) return false;
        if (offlineSong.status == 2) return false;

        return true;
    }

    /**
     * 获取专辑下载的歌曲
     */
    private List<OfflineSong> getOfflineSongsInCurrentAlbum() {
        // Keeps adapter order, so indices into this list line up with the realPosition search in
        // the song tap handler.
        List<OfflineSong> offlineSongs = new ArrayList<>();
        for (OfflineSong song : detailView.songListAdapter.getData()) {
            if (song.offline == 1) {
                offlineSongs.add(song);
            }
        }
        return offlineSongs;
    }

    private void playAlbum(int position, List<OfflineSong> offlineSongs) {
        // Null or empty lists are ignored without feedback.
        if (offlineSongs == null || offlineSongs.size() == 0) return;
        AlbumPlayer player = new AlbumPlayer();
        player.playOnlineAlbum(album, position, activityListener ,offlineSongs);

    }


    @Override
    public void loading() {

    }

    @Override
    public void onAlbumUpdate() {

    }

    @Override
    public void onSongListUpdate() {

    }

    @Override
    public void onUnCompletedSongUpdate() {

    }

    /**
     * Only sid and start are used, and start is passed on as the liked flag.
     */
    public void updateMeta(String sid, String title, String artist, boolean start, boolean died) {
        changeRedHeart(sid,start);
        updatePlayIndicator();
    }

    @Override
    public void updatePlayState(int state) {

    }

    private void updatePlayIndicator() {
        if (detailView.songListAdapter == null) return;

        // When this album is playing, the current track's row is checked, and a track not found
        // clamps from -1 to row 0. Otherwise -1 clears the check.
        if (isCurrentPlaying()) {
            String sid = ServiceUtils.getTrackId();
            int index = getPlayIndicatorIndex(sid);
            index = index < 0 ? 0 : index;
            detailView.songListAdapter.setCheckedItem(index);
        } else {
            detailView.songListAdapter.setCheckedItem(-1);
        }
        detailView.songListAdapter.notifyDataSetChanged();
    }

    private int getPlayIndicatorIndex(String sid) {
        if (sid != null) {
            List<OfflineSong> list = detailView.songListAdapter.getData();

            if (list != null && list.size() > 0) {

                for (int i = 0; i < list.size(); i++) {
                    if (sid.equals(list.get(i).sid)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Requires a matching playlist id (album.id parsed as int) and an online or offline album list
     * type, and returns false before parsing when album is null.
     */
    private boolean isCurrentPlaying() {
        return album != null && ServiceUtils.getPlayListId() == Integer.parseInt(album.id) &&
                (ServiceUtils.getPlaybackListType() == MediaPlaybackService.PLAYBACKLIST_TYPE_ALBUM_ONLINE || ServiceUtils.getPlaybackListType() == MediaPlaybackService.PLAYBACKLIST_TYPE_ALBUM_OFFLINE);
    }

    public void updateState(boolean isPlaying) {
        if(detailView.songListAdapter!=null){
            detailView.songListAdapter.notifyDataSetChanged();
        }
    }

    public void updateServiceConnected() {
        updatePlayIndicator();
    }

    public void updateServiceDisconnected() {
        updatePlayIndicator();
    }

    /**
     * Updates only the first row whose sid matches and redraws once; a null adapter, null list or
     * empty sid does nothing.
     */
    public void changeRedHeart(String sid, boolean liked){
        if (sid == null || sid.isEmpty() || detailView.songListAdapter == null ) return;

        List<OfflineSong> list = detailView.songListAdapter.getData();
        if (list == null) return;

        int len = list.size();
        for (int i = 0; i < len; i++) {
            OfflineSong song = list.get(i);
            if (song.sid.equals(sid)) {
                song.like = liked ? 1 : 0;
                detailView.songListAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    private void updateCollectButton(Album album) {
        if (album == null) {
            return;
        }
        detailView.setCollectButton(album.collected);
    }

    /**
     * The target id and desired state are captured at creation, so onSuccess sets collected to the
     * requested value rather than toggling whatever it is then.
     */
    private class CollectOperationTask extends SafeAsyncTask<Void> {
        private boolean collect;
        private String albumId;

        public CollectOperationTask(String albumId, boolean collect) {
            this.albumId = albumId;
            this.collect = collect;
        }

        @Override
        public Void call() throws Exception {
            collectOrUnCollect();
            return null;
        }

        @Override
        protected void onPreExecute() throws Exception {
        }

        @Override
        protected void onException(Exception e) throws RuntimeException {
            // On failure, the album's collected flag and count stay as they were.
            ErrorHandler.handleException((Activity) mContext, e);
        }

        @Override
        protected void onFinally() throws RuntimeException {
        }

        @Override
        protected void onSuccess(Void t) throws Exception {
            // Local state changes only after the API call succeeds. For example, collectCount "12"
            // becomes "13" on collect and "11" on uncollect. A present collectCount must parse as
            // an int; an absent one stays absent.
            if (album != null) {
                album.collected = collect;
                if (album.collectCount != null) {
                    int count = Integer.parseInt(album.collectCount);
                    album.collectCount = String.valueOf(album.collected ? count + 1 : count - 1);
                }
                updateCollectButton(album);
                JsonObject object = new JsonObject();
                object.addProperty("redheart_content", "专辑");
                object.addProperty("id", album.id);
                if (album.collected) {
                    object.addProperty("redheart_type", "红心");
                } else {
                    object.addProperty("redheart_type", "取消红心");
                }
                StaticsUtils.recordEvent(mContext, "redheart_click", object);
            }
        }

        private void collectOrUnCollect() throws ApiError, IOException {
            if (collect) {
                FMApp.getFMApp().getFmApi().collectAlbum(albumId);
            } else {
                FMApp.getFMApp().getFmApi().unCollectAlbum(albumId);
            }
        }
    }

    /**
     * Holds at most one collect task, and starting another cancels the previous one.
     */
    private CollectOperationTask collectOperationTask;

    private void startCollectOperationTask() {
        // Users who are not logged in get the login dialog and no request is made.
        if (!FMApp.getFMApp().getAccountManager().isLogin()) {
            GuideDialogUtils.showLoginDialog(mContext, 0, false, null);
            return;
        }

        if (album == null || album.getRealId() == null || album.getRealId().isEmpty()) {
            return;
        }

        if (collectOperationTask != null) {
            collectOperationTask.cancel(true);
            collectOperationTask = null;
        }

        // The requested state is the inverse of the current collected flag, which changes only in
        // onSuccess.
        collectOperationTask = new CollectOperationTask(album.getRealId(), !album.collected);
        collectOperationTask.execute();
    }

    /**
     * album must already be set, since getRealId is called on it without a check.
     */
    private void goBatchOperateActivity() {
        BatchParams batchParams = new BatchParams();
        batchParams.listId = album.getRealId();
        batchParams.type = 8;
        UIUtils.startSelectSongsActivity(mContext, batchParams);
    }

    public void setContainerVisibility(boolean isContainerShowing) {
        detailView.setContainerIsShow(isContainerShowing);
    }

    /**
     * Must be called to end the registration made in init.
     */
    public void onDestroy() {
        downloaderManagerNew.removeOnDataUpdateListener(this);
    }
}
