/*
 * Holds the single mutable PlayList that tells the playback service what to play, and fills it for
 * each kind of source: online channels, online programmes, local files and offline downloads. Each
 * switchTo method rewrites the relevant playList fields and then calls switchPlayList.
 * switchPlayList records the song list for play-source tracking, then either sends the list to the
 * service at once or, when the service is not running, registers a connected-listener on the given
 * activity listener and restarts the service. Because the deferred send reads the playList field
 * when it fires, the service receives whatever the field holds at connection time. restorePlayList
 * swaps in a whole saved PlayList instead of editing fields.
 */
package com.talderex.radio.manager;

import android.content.Context;
import android.text.TextUtils;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.ArtistChannel;
import com.talderex.radio.apimodel.Channels;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.model.PlayList;
import com.talderex.radio.newdb.DownloaderManagerNew;
import com.talderex.radio.newview.interfaces.ServiceConnectedListener;
import com.talderex.radio.newview.utils.PlayListHelper;
import com.talderex.radio.newview.utils.PlayListManager;
import com.talderex.radio.newview.utils.QQMusicUtil;
import com.talderex.radio.ui.PlayActivityListener;
import com.talderex.radio.ui.fragment.local.LocalSong;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.IsAvailableSongUtils;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.ProgrammeSwitchUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.TimeUtils;
import com.talderex.radio.utils.Toaster;

import java.util.Arrays;
import java.util.List;

public class PlaybackListManager {
    private static final String TAG = "PlaybackListManager";

    /**
     * Fixed ids written into playList.id for sources without an id of their own. The personal id
     * is set by setOnLinePersonal and switchToPersonalChannel, the heart id by setOnLineHeart, the
     * local id by switchToLocalChannel and the offline-song id by the single-song offline switch.
     */
    public static final int PERSONAL_PLAYLIST_ID = 0;
    public static final int HEART_PLAYLIST_ID = -3;
    public static final int INVALID_PLAYLIST_ID = -1;
    public static final int LOCAL_SONG_PLAYLIST_ID = -1000;
    public static final int OFFLINE_SONG_PLAYLIST_ID = -2000;
    public static final int DOUBAN_SELECT_PLAYLIST = -10;

    /**
     * Used here only to look up string resources.
     */
    private final Context context;
    /**
     * The one list this manager edits; every setter mutates this object in place except
     * restorePlayList, which replaces it, so a reference obtained from getPlayList() stops
     * tracking the manager after a restore.
     */
    private PlayList playList;
    /**
     * Day id derived from the daily-programme time string, or -1 when that string is empty; it is
     * only stored and returned here.
     */
    private int userDailyUpdatedTime;

    /**
     * Starts from a fresh PlayList and lets reload() make it a channel-type list titled for the
     * personal channel, with the id from PlayListHelper.initId() and no current position.
     */
    public PlaybackListManager(Context context) {
        this.context = context;
        this.playList = new PlayList();
        reload();
    }

    /**
     * Clears only the songs and position; type, id, title and the other metadata stay, unlike
     * resetOthers().
     */
    public void resetPlayList() {
        playList.songs = null;
        playList.pos = -1;
    }

    public int getUpdatedTime() {
        return userDailyUpdatedTime;
    }

    /**
     * An empty string maps to -1; any other string is turned into a day id by TimeUtils.
     */
    public void setUpdatedTime(String updatedTime) {
        if (!updatedTime.isEmpty()) {
            userDailyUpdatedTime = TimeUtils.getUserDailyProgrammeId(updatedTime);
        } else {
            userDailyUpdatedTime = -1;
        }
    }

    /**
     * Songs, startUrl and differSimilarType are not touched here, so a song array set earlier
     * survives a reload.
     */
    public void reload() {
        String personalChannelTitleForUnLogin = context.getResources().getString(R.string.personal_channel_title_unlogin);

        String title = FMApp.getFMApp().getAccountManager().isLogin() ? 
                context.getResources().getString(R.string.personal_channel_title) : 
                    personalChannelTitleForUnLogin;
        playList.type = MediaPlaybackService.PLAYBACKLIST_TYPE_CHANNEL;
        playList.id = PlayListHelper.initId();
        playList.title = title;
        playList.pos = -1;
        playList.updateTime = -1;
        playList.canCollected = false;
        playList.isCollected = false;
        playList.cover = null;
        playList.creator = null;
        playList.brandLogo = null;
        playList.brandBackgroundLeft = null;
        playList.brandBackgroundRight = null;
    }

    /**
     * 重置播单中除类型、id、标题之外的信息
     */
    private void resetOthers() {
        // startUrl, differSimilarType and albumSsid are not cleared, so callers of resetOthers()
        // inherit those from the previous list unless they set them.
        playList.pos = -1;
        playList.updateTime = -1;
        playList.canCollected = false;
        playList.isCollected = false;
        playList.songs = null;
        playList.cover = null;
        playList.creator = null;
        playList.brandLogo = null;
        playList.brandBackgroundLeft = null;
        playList.brandBackgroundRight = null;
    }

    /**
     * Picks the first offline source that has content, in this order: offline red-heart songs, all
     * completed downloads, then personal MHz offline songs when that feature is on; if none has
     * songs it posts the no-playable-song bus event and shows a toast instead of switching.
     */
    public void setOffline() {
        // Clears the old position, songs and metadata before choosing; type, id and title keep
        // their previous values.
        resetOthers();

        DownloaderManagerNew dm = FMApp.getFMApp().getDownloaderManagerNew();
        List<OfflineSong> offlineRedHeartSongs = dm.getOfflineRedSongs();

        if ((offlineRedHeartSongs != null) && (!offlineRedHeartSongs.isEmpty())) {
            LogUtils.e(TAG, "setOffline()->" + "离线红心");
            ProgrammeSwitchUtils.switchRedHeartOfflineProgramme(null);

        } else {
            List<OfflineSong> songs = dm.getCompletedSongs();
            if ((songs != null) && (!songs.isEmpty())) {
                LogUtils.e(TAG, "setOffline()->" + "全部离线歌曲");
                ProgrammeSwitchUtils.switchAllSongProgramme(null);

            } else {
                boolean isPersonalHMzOpen = FMApp.getFMApp().getDownloaderManagerMHz().isOpenOfflinePersonalMhz();
                // The MHz source is checked only when its offline option is enabled; the return
                // inside skips the empty-state event below.
                if (isPersonalHMzOpen) {
                    List<OfflineSong> personalHMzOfflineSongs = FMApp.getFMApp().getDownloaderManagerMHz().getPersonalHMzOfflineSongs();
                    if ((personalHMzOfflineSongs != null) && (!personalHMzOfflineSongs.isEmpty())) {
                        LogUtils.e(TAG, "setOffline()->" + "私人兆赫离线");
                        ProgrammeSwitchUtils.switchPersonalMHz(null);
                        return;
                    }
                }
                // Reached when neither download list has songs and the MHz branch did not return.
                FMBus.BusEvent loadEmptyView = new FMBus.BusEvent(FMBus.BUS_ID_NO_SONG_CAN_PLAY);
                FMBus.getInstance().post(loadEmptyView);
                Toaster.show("无可播放的离线内容");
            }
        }
    }

    /**
     * Sets only the identity of the heart channel; songs are cleared by resetOthers() and nothing
     * is sent to the service here.
     */
    public void setOnLineHeart() {
        resetOthers();

        playList.type = MediaPlaybackService.PLAYBACKLIST_TYPE_CHANNEL;
        playList.id = HEART_PLAYLIST_ID;
        playList.title = context.getString(R.string.fav_channel_title);
    }

    /**
     * Same pattern as setOnLineHeart but for the personal channel, with the title chosen by login
     * state; nothing is sent to the service.
     */
    public void setOnLinePersonal() {
        resetOthers();

        playList.type = MediaPlaybackService.PLAYBACKLIST_TYPE_CHANNEL;
        playList.id = PERSONAL_PLAYLIST_ID;
        if (FMApp.getFMApp().getAccountManager().isLogin()) {
            playList.title = context.getString(R.string.personal_channel_title);
        } else {
            playList.title = context.getString(R.string.personal_channel_title_unlogin);
        }
    }

    /**
     * 只更新歌曲列表
     */
    public void updateSongs(Songs.Song[] songs) {
        playList.songs = songs;
    }

    /**
     * 只更新歌曲位置
     */
    public void updatePosition(int position) {
        // The position is not checked against the song array; elsewhere in this class -1 means no
        // current song.
        playList.pos = position;
    }

    public void updateSongsAndPosition(Songs.Song[] songs, int position) {
        updateSongs(songs);
        updatePosition(position);
    }

    public int getPlaybackListId() {
        return playList.id;
    }

    public String getPlaybackListTitle() {
        return playList.title;
    }

    public int getPlaybackListType() {
        return playList.type;
    }

    public int getPlayPos() {
        return playList.pos;
    }

    public long getPlaylistUpdateTime() {
        return playList.updateTime;
    }

    public boolean canCollected() {
        return playList.canCollected;
    }

    public boolean isCollected() {
        return playList.isCollected;
    }

    public String getCover() {
        return playList.cover;
    }

    public void updateCollected(boolean isCollected) {
        playList.isCollected = isCollected;
    }

    /**
     * Returns the live object, not a copy, so changes made through it affect what the next switch
     * sends.
     */
    public PlayList getPlayList() {
        return playList;
    }

    /**
     * 专辑、精选集、类型与电台的切换
     *
     * @param fromWhere 打印来源
     */
    public void switchPlayList(PlayActivityListener playActList, String fromWhere, int programmeType) {
        // For non-channel lists with songs, the list is published to PlayListManager and
        // PlaySourceManager before the service switch; channel lists skip this. Arrays.asList
        // wraps the array, so the published list is backed by playList.songs.
        if (!isOnLineChannelType()&&playList.songs != null) {
            List<Songs.Song> songs = Arrays.asList(playList.songs);
            PlayListManager.getInstance().switchSongList(songs);
            PlaySourceManager.Companion.getInstance().put(songs, programmeType);
        }
        // With the service running the switch happens now; otherwise the callback defers it until
        // the service connects. With a null listener and a stopped service nothing is sent.
        if (ServiceUtils.isServiceStarted()) {
            LogUtils.d(TAG, "switchPlayList()->" + "fromWhere:*******:" + fromWhere);
            switchPlayListConnected();
        } else {
            if (playActList != null) {
                playActList.setConnectedListener(new ServiceConnectedListener() {
                    @Override
                    public void call() {
                        switchPlayListConnected();
                    }
                });
                playActList.onRestartService();
            }
        }
    }

    private void switchPlayListConnected() {
        ServiceUtils.switchPlaylist(playList);
    }

    /**
     * 恢复保存的播单并同步给RadioService
     */
    public void restorePlayList(PlayActivityListener playActList) {
        // A null result leaves the current list in place and sends nothing.
        PlayList pl = PlayListHelper.restorePlayList();
        if (pl == null) {
            return;
        }
        // The deferred callback below reads this field when it fires, so a switch made before the
        // service connects overrides what gets restored.
        this.playList = pl;
        if (ServiceUtils.isServiceStarted()) {
            restorePlayListConnected();
        } else {
            if (playActList != null) {
                playActList.setConnectedListener(new ServiceConnectedListener() {
                    @Override
                    public void call() {
                        restorePlayListConnected();
                    }
                });
                playActList.onRestartService();
            }
        }
    }

    private void restorePlayListConnected() {
        ServiceUtils.restorePlayList(playList);
    }

    /**
     * setOffline() first hands off to ProgrammeSwitchUtils or posts the empty event; this then
     * still calls switchPlayList with the current playList, and the offline-heart type reaches
     * only the source tracking.
     */
    public void switchToOfflineHeartChannel(PlayActivityListener playAct) {
        setOffline();
        switchPlayList(playAct, "switchToOfflineHeartChannel()", MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_HEART_CHANNEL);
    }

    public void switchToPersonalChannel(String from, PlayActivityListener playActList) {
        String personalChannelTitleForUnLogin = context.getString(R.string.personal_channel_title_unlogin);

        // The personal channel is sent with no cover, brand art or start URL, and as not
        // collectable.
        int channelId = PERSONAL_PLAYLIST_ID;
        int channelType = MediaPlaybackService.PLAYBACKLIST_TYPE_CHANNEL;
        String channelTitle = FMApp.getFMApp().getAccountManager().isLogin() ? 
                context.getString(R.string.personal_channel_title) :
                    personalChannelTitleForUnLogin;
                switchToOnLineChannel(channelType, channelId, channelTitle, null, null, null,
                        null,false, false, from, playActList);
    }

    public void switchToExternalChannel(Channels.Channel channel, String URL,
                                        PlayActivityListener playActList) {
        // The URL becomes playList.startUrl; external channels are always treated as non-special.
        switchToOnLineChannel(false, channel, URL, playActList);
    }

    public void switchToChannel(boolean isSpecial, Channels.Channel channel,
                                PlayActivityListener playActList) {
        switchToOnLineChannel(isSpecial, channel, null, playActList);
    }

    public void switchToChannelFromSearchChannel(boolean isSpecial, Channels.Channel channel,
                                                 PlayActivityListener playActList) {
        // Uses the channel's own start value as the start URL.
        switchToOnLineChannel(isSpecial, channel, channel.start, playActList);
    }

    public void switchToSongRelatedChannel(int channelId, String channelTitle,
                                           PlayActivityListener playActList) {
        // Only id and title are known, so the channel is sent without cover or brand art and
        // marked not collectable.
        int channelType = MediaPlaybackService.PLAYBACKLIST_TYPE_CHANNEL;
        switchToOnLineChannel(channelType, channelId, channelTitle, null, null, null, null,false, false, null, 
                playActList);
    }

    public void switchToArtistRelatedChannel(ArtistChannel channel,
                                             PlayActivityListener playActList) {
        int channelType = MediaPlaybackService.PLAYBACKLIST_TYPE_CHANNEL;
        // Artist channels are always collectable. Their collected flag is "true" when collected.
        switchToOnLineChannel(channelType, channel.id, channel.name, channel.cover, null, null, null,
                true, TextUtils.equals(channel.collected, "true"), null, playActList);
    }

    private void switchToOnLineChannel(boolean isSpecial, Channels.Channel channel,
                                       String startUrl, PlayActivityListener playActList) {
        // isSpecial chooses the collect-channel type. For channel.collected, "disabled" gives not
        // collectable, "true" gives collectable and collected, and any other value, including
        // null, gives collectable but not collected.
        int type = isSpecial ? MediaPlaybackService.PLAYBACKLIST_TYPE_COLLECT_CHANNEL : MediaPlaybackService.PLAYBACKLIST_TYPE_CHANNEL;
        boolean canCollected = !TextUtils.equals(channel.collected, "disabled");
        boolean isCollected = TextUtils.equals(channel.collected, "true");
        switchToOnLineChannel(type, channel.id, channel.name, channel.cover, channel.brandLogo, channel.brandBgLeft, channel.brandBgRight,
                canCollected, isCollected, startUrl, playActList);
    }

    /**
     * 在线频道切换
     */
    private void switchToOnLineChannel(int channelType, int channelId, String channelTitle,
                                       String cover, String brandLogo, String brandBackgroundLeft, String brandBackgroundRight, boolean canCollected,
                                       boolean isCollected, String startUrl, PlayActivityListener playActList) {
        // Every channel-relevant field is overwritten, songs cleared and position set to -1; only
        // differSimilarType and albumSsid carry over from the previous list.
        playList.type = channelType;
        playList.id = channelId;
        playList.title = channelTitle;
        playList.cover = cover;
        playList.pos = -1;
        playList.updateTime = -1;
        playList.canCollected = canCollected;
        playList.isCollected = isCollected;
        playList.startUrl = startUrl;
        playList.songs = null;
        playList.creator = null;
        playList.brandLogo = brandLogo;
        playList.brandBackgroundLeft = brandBackgroundLeft;
        playList.brandBackgroundRight = brandBackgroundRight;
        switchPlayList(playActList, "switchToOnLineChannel()", channelType);
    }

    /**
     * 在线专辑切换
     */
    public void switchToOnLineProgramme(int programmeType, List<Songs.Song> songs, int position,
            long updateTime, SimpleProgramme programme, PlayActivityListener playActList) {
        // If the requested position is not playable, falls back to the first playable song; when
        // none exists the toast is shown and playList is left unchanged.
        if (!IsAvailableSongUtils.isAvailableSong(position, songs)) {
            position = IsAvailableSongUtils.getFirstAvailableSongPosition(songs);
            if (-1 == position) {
                Toaster.show(FMApp.getFMApp().getResources().getString(R.string.toast_album_no_songs_available));
                return;
            }
        }

        updateOnLineProgrammePlayList(programmeType, songs, position, updateTime, programme);
        switchPlayList(playActList, "switchToOnLineProgramme()", programmeType);
    }

    /**
     * 在线专辑切换
     */
    public void switchToOnLineProgramme(int programmeType, int differSimilarType,
                                        List<Songs.Song> songs, int position,
                                        long updateTime, SimpleProgramme programme,
                                        PlayActivityListener playActList) {
        // Same as the overload above, except the caller supplies differSimilarType instead of the
        // fixed 18.
        if (!IsAvailableSongUtils.isAvailableSong(position, songs)) {
            position = IsAvailableSongUtils.getFirstAvailableSongPosition(songs);
            if (-1 == position) {
                Toaster.show(FMApp.getFMApp().getResources().getString(R.string.toast_album_no_songs_available));
                return;
            }
        }

        updateOnLineProgrammePlayList(programmeType, differSimilarType, songs, position, updateTime, programme);
        switchPlayList(playActList, "switchToOnLineProgramme()", programmeType);
    }

    private void updateOnLineProgrammePlayList(int programmeType, List<Songs.Song> songs, int position,
                                               long updateTime, SimpleProgramme programme) {
        playList.type = programmeType;
        // Fixed content-type value for this overload; the other overload takes it from the caller.
        playList.differSimilarType = 18;
        playList.id = programme.id;
        playList.title = programme.title;
        playList.cover = programme.cover;
        playList.updateTime = updateTime;
        // Programmes are always collectable; the collected state comes from the programme.
        playList.canCollected = true;
        playList.isCollected = programme.isCollected;
        playList.startUrl = null;
        playList.brandLogo = programme.brandLogo;
        playList.brandBackgroundLeft = programme.brandBgLeft;
        playList.brandBackgroundRight = programme.brandBgRight;
        if (programme.creator != null) {
            playList.creator = programme.creator.name;
        } else {
            playList.creator = null;
        }

        //修改QQMusic 音乐设置音乐Songs
        List<Songs.Song> troSongs = QQMusicUtil.filterQQMusicSongList(songs);

        // The list is filtered by QQMusicUtil and the position is remapped from the unfiltered
        // list to the filtered one by sid. Example: A, B, C filtered to A, C with position 2 picks
        // C, found at index 1, so pos is 1; had position pointed at B, which was filtered out, pos
        // would be -1. position must be a valid index into songs.
        if (troSongs != null && troSongs.size() > 0) {
            playList.songs = troSongs.toArray(new Songs.Song[0]);

            Songs.Song troSong = songs.get(position);
            int songPosition = getSongListPosition(troSongs, troSong);

            playList.pos = songPosition;
        } else {
            playList.songs = null;
            playList.pos = -1;
        }
    }

    /**
     * 获取当前歌曲在播放列表中的索引
     */
    private int getSongListPosition(List<Songs.Song> tempSongs,Songs.Song troSong) {
        // Matches by sid and keeps scanning, so with duplicate sids the last matching index wins;
        // a null song gives -1.
        int songPosition = -1;
        if (troSong != null) {
            for (int i = 0; i < tempSongs.size(); i++) {
                if (troSong.sid.equals(tempSongs.get(i).sid)) {
                    songPosition = i;
                }
            }
        }
        return songPosition;
    }

    /**
     * Field for field the same as the version above except differSimilarType, so both need the
     * same edits to stay consistent.
     */
    private void updateOnLineProgrammePlayList(int programmeType, int differSimilarType, List<Songs.Song> songs, int position,
                                               long updateTime, SimpleProgramme programme) {
        playList.type = programmeType;
        playList.differSimilarType = differSimilarType;
        playList.id = programme.id;
        playList.title = programme.title;
        playList.cover = programme.cover;
        playList.updateTime = updateTime;
        playList.canCollected = true;
        playList.isCollected = programme.isCollected;
        playList.startUrl = null;
        playList.brandLogo = programme.brandLogo;
        playList.brandBackgroundLeft = programme.brandBgLeft;
        playList.brandBackgroundRight = programme.brandBgRight;
        if (programme.creator != null) {
            playList.creator = programme.creator.name;
        } else {
            playList.creator = null;
        }

        //修改QQMusic 音乐设置音乐Songs
        List<Songs.Song> troSongs = QQMusicUtil.filterQQMusicSongList(songs);

        if (troSongs != null && troSongs.size() > 0) {
            playList.songs = troSongs.toArray(new Songs.Song[0]);

            Songs.Song troSong = songs.get(position);
            int songPosition = getSongListPosition(troSongs, troSong);

            playList.pos = songPosition;
        } else {
            playList.songs = null;
            playList.pos = -1;
        }
    }

    /**
     * 本地歌曲切换
     */
    public void switchToLocalChannel(List<LocalSong> localSongs, int pos, PlayActivityListener listener) {
        resetOthers();

        playList.type = MediaPlaybackService.PLAYBACKLIST_TYPE_LOCAL;
        playList.id = LOCAL_SONG_PLAYLIST_ID;
        playList.title = context.getResources().getString(R.string.local_playlist_name);
        // The position is stored as given, without the availability check or sid remapping used
        // for online and offline lists.
        playList.pos = pos;
        // The LocalSong array is stored directly as the song array; a null or empty list leaves
        // songs null while pos keeps the given value.
        if (localSongs != null && localSongs.size() > 0) {
            playList.songs = localSongs.toArray(new LocalSong[0]);
        } else {
            playList.songs = null;
        }
        playList.creator = null;
        switchPlayList(listener, "switchToLocalChannel()", MediaPlaybackService.PLAYBACKLIST_TYPE_LOCAL);
    }

    /**
     * 离线专辑切换
     */
    public void switchToAlbum(List<OfflineSong> offlineSongs,int position,
                              SimpleProgramme programme, PlayActivityListener playActList, int programmeType, String albumSsid) {
        int id = programme.id;
        String title = programme.title;
        String cover = programme.cover;
        String creator = programme.creator != null ? programme.creator.name : null;
        // albumSsid is set only on this path and no method here clears it, so it stays set after
        // switching to other sources.
        playList.albumSsid = albumSsid;
        switchToOfflineSong(programmeType, id, title, cover, creator, true, programme.isCollected, position, offlineSongs, playActList);
    }

    /**
     * 离线精选集切换
     */
    public void switchToOfflineProgramme(List<OfflineSong> songs, int position, SimpleProgramme programme,
                                         PlayActivityListener playActList, int programmeType) {
        switchToOfflineSong(programmeType, programme.id, programme.title, programme.cover,
                programme.creator != null ? programme.creator.name : null, true, programme.isCollected, position, songs, playActList);
    }

    /**
     * 离线单曲切换
     */
    public void switchToOfflineSong(List<OfflineSong> offlineSongs, int position, PlayActivityListener playActList) {
        // Single offline songs use a fixed id and title, no cover or creator, and are not
        // collectable.
        switchToOfflineSong(MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_SINGLE_SONG, OFFLINE_SONG_PLAYLIST_ID, context.getString(R.string.offline_song_playlist_name), null, null, false, false, position, offlineSongs, playActList);
    }

    private void switchToOfflineSong(int programmeType, int id, String title, String cover,
                                     String creator, boolean canCollected, boolean isCollected, int position,
                                     List<OfflineSong> offlineSongs, PlayActivityListener playActList) {
        // Brand fields and differSimilarType keep the previous list's values on this path.
        playList.type = programmeType;
        playList.id = id;
        playList.title = title;
        playList.cover = cover;
        playList.updateTime = -1;
        playList.canCollected = canCollected;
        playList.isCollected = isCollected;
        playList.startUrl = null;
        playList.creator = creator;
        //修改QQMusic 音乐设置音乐Songs
        List<Songs.Song> tempSongs = QQMusicUtil.filterQQMusicSongList(offlineSongs);
        // position indexes the unfiltered offlineSongs; the song found there is looked up in the
        // filtered list by sid, giving -1 if it was filtered out.
        if (tempSongs != null && tempSongs.size() > 0) {
            playList.songs = tempSongs.toArray(new Songs.Song[0]);
            Songs.Song troSong = offlineSongs.get(position);
            int songPosition = getSongListPosition(tempSongs, troSong);
            playList.pos = songPosition;
        } else {
            playList.songs = null;
            playList.pos = -1;
        }
        switchPlayList(playActList, "switchToOfflineSong()", programmeType);
    }

    public Songs.Song[] getSongs() {
        return playList.songs;
    }

    /**
     * 如果当前flm是在线类型专辑，且类型不是电台来的都算是在线（精选，专辑等）
     */
    public boolean isOnLineChannelAndProgrammeType() {
        // True for the channel, collected-channel, programme and collected-programme types; any
        // other type returns false.
        if (getPlaybackListType() == MediaPlaybackService.PLAYBACKLIST_TYPE_CHANNEL ||
                getPlaybackListType() == MediaPlaybackService.PLAYBACKLIST_TYPE_COLLECT_CHANNEL ||
                getPlaybackListType() == MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME ||
                getPlaybackListType() == MediaPlaybackService.PLAYBACKLIST_TYPE_COLLECT_PROGRAMME) {
            return true;
        }
        return false;
    }

    public boolean isOnLineChannelType() {
        // Narrower than the check above: only the two channel types. switchPlayList uses it to
        // skip publishing channel song lists.
        if (getPlaybackListType() == MediaPlaybackService.PLAYBACKLIST_TYPE_CHANNEL ||
                getPlaybackListType() == MediaPlaybackService.PLAYBACKLIST_TYPE_COLLECT_CHANNEL) {
            return true;
        }
        return false;
    }

    public void save() {

    }

    public String getCreator() {
        return playList.creator;
    }
    public String getBrandBackgroundLeft() {
        return playList.brandBackgroundLeft;
    }
    public String getBrandBackgroundRight() {
        return playList.brandBackgroundRight;
    }
    public String getBrandLogo() {
        return playList.brandLogo;
    }

    // 用于判断播单内容类型
    public int getDifferSimilarType() {
        return playList.differSimilarType;
    }

    //初始化推荐默认列表
    public void initDefaultPlayList(List<Songs.Song> songs) {
        // Turns the current list into a programme list at position 0 with updateTime set to the
        // current time. id, cover, creator and brand fields are left as they were, and nothing is
        // sent to the service. pos is 0 even when songs ends up null.
        playList.type = MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME;
        playList.differSimilarType = 18;
        playList.pos = 0;
        playList.canCollected = true;
        playList.startUrl = null;
        playList.title = null;
        playList.updateTime = System.currentTimeMillis();
        if (songs != null && songs.size() > 0) {
            playList.songs = songs.toArray(new Songs.Song[0]);
        } else {
            playList.songs = null;
        }

    }

    /**
     * 先给radioservice更新数据信息（歌曲没播放）
     */
    public void prepareChannel(boolean isSpecial, Channels.Channel channel,
                               PlayActivityListener listener) {
        // Fills the list like the channel switch except that startUrl is always null, then sends
        // it with isPlay false.
        int type = isSpecial ? MediaPlaybackService.PLAYBACKLIST_TYPE_COLLECT_CHANNEL : MediaPlaybackService.PLAYBACKLIST_TYPE_CHANNEL;
        boolean canCollected = !TextUtils.equals(channel.collected, "disabled");
        boolean isCollected = TextUtils.equals(channel.collected, "true");
        playList.type = type;
        playList.id = channel.id;
        playList.title = channel.name;
        playList.cover = channel.cover;
        playList.pos = -1;
        playList.updateTime = -1;
        playList.canCollected = canCollected;
        playList.isCollected = isCollected;
        playList.startUrl = null;
        playList.songs = null;
        playList.creator = null;
        playList.brandLogo = channel.brandLogo;
        playList.brandBackgroundLeft = channel.brandBgLeft;
        playList.brandBackgroundRight = channel.brandBgRight;
        switchPlayList(listener, "switchToOnLineChannel()", false, type);
    }

    /**
     * 专辑、精选集、类型与电台的切换
     *
     * @param isPlay 歌曲直接播放，还是预加载完成点击播放
     * @param fromWhere 打印来源
     */
    public void switchPlayList(PlayActivityListener playActList, String fromWhere, boolean isPlay, int programmeType) {
        // Unlike the three-argument version, song lists of any type are recorded, keyed by the
        // list's current type, and PlayListManager is not updated.
        if (playList.songs != null) {
            List<Songs.Song> songs = Arrays.asList(playList.songs);
            PlaySourceManager.Companion.getInstance().put(songs, getPlaybackListType());
        }
        if (ServiceUtils.isServiceStarted()) {
            LogUtils.d(TAG, "switchPlayList()->" + "fromWhere:*******:" + fromWhere);
            switchPlayListConnected(isPlay);
        } else {
            if (playActList != null) {
                playActList.setConnectedListener(new ServiceConnectedListener() {
                    @Override
                    public void call() {
                        // isPlay is captured by the callback, so the deferred switch keeps the
                        // requested play mode.
                        switchPlayListConnected(isPlay);
                    }
                });
                playActList.onRestartService();
            }
        }
    }

    private void switchPlayListConnected(boolean isPlay) {
        ServiceUtils.switchPlaylist(playList, isPlay);
    }

}
