package com.talderex.radio.ui.programme;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Singer;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.mediaplayer.ActionLogManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.model.ShareData;
import com.talderex.radio.newdb.Converter;
import com.talderex.radio.newdb.cache.SongCacheHelper;
import com.talderex.radio.newview.view.CustomToasts;
import com.talderex.radio.newview.view.ShareDialog;
import com.talderex.radio.newview.view.adapter.SmartBaseAdapter;
import com.talderex.radio.ui.fragment.artist.ArtistChooseDialog;
import com.talderex.radio.ui.fragment.main.redheart.OfflineRedHeartUtil;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartAddRemoveUtil;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartIdUtils;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.GuideDialogUtils;
import com.talderex.radio.utils.OfflineDialogUtil;
import com.talderex.radio.utils.OfflineUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.utils.UIUtils;
import com.talderex.radio.utils.Utils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSongListAdapter extends SmartBaseAdapter<OfflineSong> {
    protected int programmeId, programmeType;
    protected LayoutInflater layoutInflater;
    /**
     * Index into data of the checked row, or -1 when none is checked; it is not an adapter
     * position.
     */
    protected int checkedItem;
    protected ActionLogManager actionLogManager;
    protected OnSongRemoveListener onSongRemoveListener;

    /**
     * Row highlight colour; the constructor replaces it with a dark or light value depending on
     * dark mode.
     */
    protected String selectColor = "#ffffff";

    public BaseSongListAdapter(Context context, int programmeId, int programmeType) {
        super(context);
        this.programmeId = programmeId;
        this.programmeType = programmeType;
        layoutInflater = LayoutInflater.from(context);
        checkedItem = -1;
        actionLogManager = ActionLogManager.getInstance();
        selectColor = Utils.isDarkModeStatus(context) ? "#252525" : "#ffffff";
    }

    @Override
    public int getRealItemViewType(int position) {
        // Rows are grouped into view types by their status field.
        return ((Songs.Song) data.get(position)).status;
    }

    @Override
    public void updatePlayState(int status) {
        // Refreshes every data row with the PART_NOTIFY payload, offset by the header count; with
        // one header and three songs, adapter positions 1 to 3 are notified.
        for (int i = 0; i < data.size(); i++) {
            notifyItemChanged(getHeadersCount() + i, PART_NOTIFY);
        }
    }

    public void setCheckedItem(int checkedItem) {
        // The previously and newly checked rows are refreshed. Positions are data indices, so the
        // header count is added.
        if (this.checkedItem != checkedItem) {
            int previousItem = this.checkedItem;
            this.checkedItem = checkedItem;
            // With -1 (nothing checked before) only the new row is refreshed; with one header,
            // previous 2 and new 5 refresh positions 3 and 6.
            if (previousItem >= 0) {
                notifyItemChanged(previousItem + getHeadersCount());
            }
            notifyItemChanged(this.checkedItem + getHeadersCount());
        }
    }

    public int getCheckedItem() {
        return checkedItem;
    }

    protected void checkNetworkThenOfflineSong(Songs.Song song) {
        // When the availability check returns false, starting the download is left to the callback
        // handed to it; otherwise the download starts at once.
        if (!OfflineUtils.checkAvailableOffline(song, this.getContext(), () -> startOfflineSong(song))) {
            return;
        }
        startOfflineSong(song);
    }

    private void startOfflineSong(Songs.Song song) {
        OfflineDialogUtil.INSTANCE.checkCopyRight((Activity) this.context, () -> {
            if (NetworkManager.isMobileConnected(context)) {
                Toaster.show(context.getString(R.string.using_mobile_network_download));
            } else {
                Toaster.show(context.getString(R.string.using_wifi_network_download));
            }
            // Red-heart lists download through the red-heart offline path, with the song marked as
            // a programme song; other lists queue the song in the app downloader.
            if (isRedHeart()) {
                List<OfflineSong> list = new ArrayList<>();
                OfflineSong offlineSong = new OfflineSong(song);
                offlineSong.songType = SongCacheHelper.IS_PROGRAMME_SONG;
                list.add(offlineSong);
                OfflineRedHeartUtil.offlineRedHeartSongs(list);
            } else {
                FMApp.getFMApp().getDownloaderManagerNew().addDQSong(song);
            }
        });
    }

    /**
     * Singers come from the song's list, then from getSingersFromJson, then from parsing
     * singerJson with Gson, and a parsed list is cached on the song. A null song does nothing, and
     * when no source yields singers a failure toast is shown.
     */
    protected void seeArtistDetail(final OfflineSong song) {
        if (song == null) {
            return;
        }
        List<Singer> singers = null;
        if (song.singers != null) {
            singers = song.singers;
        } else {
            singers = song.getSingersFromJson();
        }
        if (singers != null) {
            chooseArtist(singers);
        } else {
            String singerJson = song.singerJson;
            if (!TextUtils.isEmpty(singerJson)) {
                final List<Singer> finalSingers = FMApp.getFMApp().getGson().fromJson(singerJson, new TypeToken<List<Singer>>() {
                }.getType());
                if (finalSingers != null) {
                    song.singers = finalSingers;
                    chooseArtist(finalSingers);
                } else {
                    Toaster.show("艺术家信息获取失败");
                }
            } else {
                Toaster.show("艺术家信息获取失败");
            }
        }
    }

    protected void chooseArtist(final List<Singer> singers) {
        // One singer opens that artist directly; any other count, zero included, shows a chooser
        // whose clicked position indexes back into the same list.
        if (singers.size() == 1) {
            seeArtist(0, singers);
        } else {
            final ArtistChooseDialog chooseDialog = new ArtistChooseDialog(context,
                    Converter.convertSingerToSimilarArtists(singers));
            chooseDialog.setOnItemClicked(new ArtistChooseDialog.OnItemClicked() {
                @Override
                public void onClick(int position) {
                    seeArtist(position, singers);
                    chooseDialog.dismiss();
                }
            });
            chooseDialog.show();
        }
    }

    protected void seeArtist(int position, List<Singer> singers) {
        Singer singer = singers.get(position);
        if (singer != null) {
            String artistId = singer.id;
            // Navigation happens only when the chosen singer has a non-empty id.
            if (artistId != null && !artistId.isEmpty()) {
                UIUtils.startArtistActivity((Activity) context, false, artistId, -1);
            }
        }
    }

    protected void redHeartMenuClick(final int position) {
        boolean hasLogin = FMApp.getFMApp().getAccountManager().isLogin();
        // Liking needs a login; without one a login dialog is shown and nothing changes.
        if (!hasLogin) {
            GuideDialogUtils.showLoginDialog(context, 0, false, null);
            return;
        }
        OfflineSong song = data.get(position);
        String songId = song.sid;
        String programmeId = this.programmeId + "";

        int songType = this.programmeType;
        // For the song now playing, the playback service toggles the like, and this method changes
        // no local state and posts no event.
        if (songId.equals(ServiceUtils.getTrackId())) {
            ServiceUtils.toggleLike();
        } else {
            // For other songs the like flag is flipped, the matching like or unlike action is
            // logged with the playlist id and type, and the red-heart store and id list are
            // updated.
            if (song.like == 0) {
                actionLogManager.sendLikeActionLog(songId, programmeId, songType);
                song.like = 1;
                if (song != null) {
                    song.like = 1;
                    RedHeartAddRemoveUtil.addRedHeart(song);
                    CustomToasts.MakeText(getContext(),
                            getContext().getResources().getString(R.string.str_song_heart)).show();
                    RedHeartIdUtils.appendRedHeartId(songId);
                }
            } else {
                actionLogManager.sendUnLikeActionLog(songId, programmeId, songType);
                song.like = 0;
                RedHeartAddRemoveUtil.removeRedHeart(songId);
                RedHeartIdUtils.removeRedHeartId(songId);
            }

            // The bus event carries the song id and its new like state so subscribers can follow
            // the change.
            boolean like = song.like == 1;
            Bundle bundle = new Bundle();
            bundle.putString("song_id", songId);
            bundle.putBoolean("like", like);
            FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_SINGLE_SONG_RED_HEART_CHANGED, bundle));
        }
        // Refreshes the row in both branches, with the data index shifted by the header count.
        notifyItemChanged(position + getHeadersCount());
    }

    /**
     * The dialog is built from the ShareData assembled by getShareSongData.
     */
    protected void shareSong(Songs.Song song) {
        new ShareDialog(context, getShareSongData(song),
                3).show();
    }

    protected ShareData getShareSongData(Songs.Song song) {
        ShareData shareData = new ShareData();
        shareData.sid = song.sid;
        shareData.ssid = song.ssid;
        shareData.trackCoverUrl = song.pictureUrl();
        shareData.artistName = song.artist;
        shareData.trackName = song.title;
        shareData.trackUrl = song.url;
        return shareData;
    }

    /**
     * True for the programme, collected, daily, play-history, share and all-songs playback types,
     * in the online and offline variants listed.
     */
    protected boolean isSongList() {
        return programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME ||
                programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME ||
                programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_COLLECT_PROGRAMME ||
                programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY ||
                programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY_OFFLINE ||
                programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_MY_PLAY_HISTORY ||
                programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE ||
                programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE_OFFLINE ||
                programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_ALL_SONG_OFFLINE;
    }

    protected boolean isRedHeart() {
        // Online or offline red-heart lists; startOfflineSong uses this to pick the download path.
        return programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART_OFFLINE;
    }

    protected boolean isAlbum() {
        return programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_ALBUM_ONLINE
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_ALBUM_OFFLINE;
    }


    /**
     * Reports a removed row's position; this class only stores the listener.
     */
    public interface OnSongRemoveListener {
        void onSongRemove(int position);
    }

    public void setOnSongRemoveListener(OnSongRemoveListener onSongRemoveListener) {
        this.onSongRemoveListener = onSongRemoveListener;
    }

    /**
     * Returns true by default; subclasses can override it to hide the download indicator.
     */
    protected boolean canShowDownloadIndicator() {
        return true;
    }

    /**
     * Tests the passed type rather than the field, so callers can check any playback-list type
     * against the offline set.
     */
    protected boolean isOfflineSongList(int programmeType) {
        return programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME ||
                programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_HEART_CHANNEL
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_ALL_SONG_OFFLINE
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_SINGLE_SONG
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART_OFFLINE
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY_OFFLINE
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE_OFFLINE;
    }
}
