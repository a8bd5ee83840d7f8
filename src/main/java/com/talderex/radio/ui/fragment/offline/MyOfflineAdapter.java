/*
 * Backs a RecyclerView of OfflineSong rows for one programme and turns each row's overflow button
 * into a context menu. producerItemView binds the title, artist, cover, heart and download
 * indicator, and marks the row at checkedItem with a GIF that runs while the service is playing.
 * showMenu builds its entries from getMenuIds, where the choice depends on programmeType,
 * isUserMake and the song's fields. Its switch then sends the chosen number to the like/unlike,
 * download, share, navigation, queueing or removal helpers. checkedItem is row state shared by
 * binding, addSong and updatePlayState, and removal is passed to OnSongRemoveListener instead of
 * being done here.
 */
package com.talderex.radio.ui.fragment.offline;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Singer;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.apimodel.song.Release;
import com.talderex.radio.component.dialog.MenuDialog;
import com.talderex.radio.mediaplayer.ActionLogManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.model.ShareData;
import com.talderex.radio.newdb.Converter;
import com.talderex.radio.newdb.cache.SongCacheHelper;
import com.talderex.radio.newview.utils.QQMusicUtil;
import com.talderex.radio.newview.utils.SongListPlayManager;
import com.talderex.radio.newview.view.CustomToasts;
import com.talderex.radio.newview.view.ShareDialog;
import com.talderex.radio.newview.view.adapter.SmartBaseAdapter;
import com.talderex.radio.ui.fragment.artist.ArtistChooseDialog;
import com.talderex.radio.ui.fragment.main.redheart.OfflineRedHeartUtil;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartAddRemoveUtil;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartIdUtils;
import com.talderex.radio.utils.GuideDialogUtils;
import com.talderex.radio.utils.ImageUtils;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.OfflineUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.utils.UIUtils;
import com.talderex.radio.view.CircleProgressBarView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class MyOfflineAdapter extends SmartBaseAdapter<OfflineSong> {

    private static final int TRANSITION_X = 25;

    /**
     * Given at construction. programmeId goes out as the channel id in like/unlike logs.
     * programmeType selects the menu entries, the statistics event names and the download path.
     */
    private int programmeId;
    private int programmeType;
    private ActionLogManager actionLogManager;
    /**
     * Set by setIsUserMake. In getMenuIds it only takes effect when programmeType is not the red
     * heart, red heart offline or share type, because those branches are tested first.
     */
    private boolean isUserMake = false;
    private Handler handler;
    /**
     * Index in data of the row that shows the play-state GIF, where -1 means no row is marked.
     * Because it is an index, inserting rows must shift it.
     */
    private int checkedItem = -1;
    private OnSongRemoveListener onSongRemoveListener;
    private boolean isPreNotify = false;
    /**
     * Starts true, and setIsOnline refreshes the list only when the value changes.
     */
    private boolean isOnline;

    /**
     * context is later cast to Activity to open the song, album and artist pages, so it must be an
     * Activity.
     */
    public MyOfflineAdapter(Context context, int programmeId, int programmeType) {
        super(context);
        this.programmeId = programmeId;
        this.programmeType = programmeType;
        this.actionLogManager = ActionLogManager.getInstance();
        this.isOnline = true;
        this.handler = new Handler();
    }

    public void setIsUserMake(boolean isUserMake) {
        this.isUserMake = isUserMake;
    }

    public void setIsOnline(boolean isOnline) {
        if (this.isOnline != isOnline) {
            this.isOnline = isOnline;
            notifyDataSetChanged();
        }
    }

    /**
     * Prepends a song unless data already contains an equal one, as judged by OfflineSong's
     * equals. The new row takes index 0, so every old index grows by one and checkedItem moves
     * with them: a marked row at 2 becomes 3. updatePlayState then re-marks the row whose sid
     * matches the current track.
     */
    public void addSong(OfflineSong song) {
        if (data.contains(song)) {
            return;
        }
        data.add(0, song);
        if (checkedItem >= 0) {
            checkedItem++;
        }

        updatePlayState();

        // Redraw even when setCheckedItem saw no change, because the list itself grew.
        notifyDataSetChanged();
    }

    /**
     * Reads the current track id from the playback service and marks the matching row. With no
     * track or no match, checkedItem is left as is. If several rows share the sid, each is marked
     * in turn and the last one wins.
     */
    private void updatePlayState() {
        String sid = ServiceUtils.getTrackId();
        if (sid == null || sid.isEmpty()) {
            return;
        }
        List<OfflineSong> songs = getData();
        if (songs != null && !songs.isEmpty()) {
            int size = songs.size();
            for (int i = 0; i < size; i++) {
                if (sid.equals(songs.get(i).sid)) {
                    setCheckedItem(i);
                }
            }
        }
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, whatever viewType is.
        View itemView = LayoutInflater.from(context).inflate(R.layout.red_heart_item, parent, false);
        return new MyOfflineAdapter.MyOfflineViewHolder(itemView, viewType);
    }

    @Override
    protected void producePartItemView(RecyclerView.ViewHolder holder, int pos) {
    }

    /**
     * Binds one row. Each visibility, alpha and enabled state is set explicitly because holders
     * are recycled and would otherwise keep the values of an earlier song.
     */
    @Override
    protected void producerItemView(RecyclerView.ViewHolder holder, int pos) {
        Songs.Song song = data.get(pos);
        MyOfflineAdapter.MyOfflineViewHolder viewHolder = (MyOfflineAdapter.MyOfflineViewHolder) holder;

        viewHolder.tvSongTitle.setText(song.title);
        viewHolder.tvArtist.setText(song.artist);

        updateView(pos, viewHolder);

        viewHolder.ivMore.setVisibility(View.VISIBLE);
        viewHolder.ivMore.setEnabled(true);
        updateHeartState(viewHolder, song.like);

        // The indicator shows only when the song's offline flag is exactly 1.
        // canShowDownloadIndicator returns true, so the flag alone decides.
        if (song.offline == 1 && canShowDownloadIndicator()) {
            viewHolder.rlDownloadIndicator.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rlDownloadIndicator.setVisibility(View.GONE);
        }

        // A null or empty cover URL sets the default cover directly instead of going through
        // ImageUtils.
        String pictureUrl = song.pictureUrl();
        if (pictureUrl != null && !pictureUrl.isEmpty()) {
            ImageUtils.displayImage(context, pictureUrl, viewHolder.ivCover, R.drawable.ic_default_cover);
        } else {
            viewHolder.ivCover.setImageResource(R.drawable.ic_default_cover);
        }

        boolean isQQMusic = QQMusicUtil.isQQMusic(song);
        viewHolder.ivQQMusicLogo.setVisibility(isQQMusic ? View.VISIBLE : View.GONE);

        viewHolder.tvSongTitle.setEnabled(true);
        viewHolder.tvArtist.setEnabled(true);
        viewHolder.ivCover.setAlpha(1f);
        viewHolder.tvSongTitle.setAlpha(1f);
        viewHolder.tvArtist.setAlpha(1f);

        // The position is stored on the button and parsed back on click, so the menu acts on the
        // index recorded at the last bind.
        viewHolder.ivMore.setTag(pos);
        viewHolder.ivMore.setOnClickListener(view -> {
            int posSelected = Integer.parseInt(view.getTag().toString());
            showMenu(posSelected);
        });
    }

    private boolean canShowDownloadIndicator() {
        return true;
    }

    /**
     * Opens a MenuDialog with the entries from getMenuIds and handles the choice. The switch cases
     * use the same numbers that getMenuIds puts in the list, so a new entry needs changes in both
     * places. The dialog is dismissed after any choice, including numbers the switch does not
     * handle.
     */
    private void showMenu(int pos) {
        final OfflineSong song = data.get(pos);
        MenuDialog menuDialog = new MenuDialog(context, getMenuIds(song));
        menuDialog.setOnMenuItemClicked(new MenuDialog.OnMenuItemClicked() {

            @Override
            public void clicked(int position) {
                switch (position) {
                    // Like and unlike share one handler, which flips the song's current state.
                    case 0: // like
                    case 1: // unlike
                        redHeartMenuClick(pos);
                        break;
                    case 4: // download for offline
                        // checkAvailableOffline also receives startOfflineSong as a callback. The
                        // download starts here only when the check returns true.
                        if (OfflineUtils.checkAvailableOffline(song, getContext(), () -> startOfflineSong(song))) {
                            startOfflineSong(song);
                        }
                        break;
                    case 7: // artist
                        seeArtistDetail(song);
                        break;
                    case 8: // song page
                        // The statistics event name depends on whether programmeType is one of the
                        // offline list types.
                        if (isOfflineSongList(programmeType)) {
                            StaticsUtils.recordEvent(context, "OfflinePlaylistEnteredSongPage");
                        } else {
                            StaticsUtils.recordEvent(context, "PlaylistEnteredSongPage");
                        }
                        UIUtils.startSingleSongActivity((Activity) context,
                                song.sid, song.ssid, 2);
                        break;
                    case 11: // album page
                        // Only the red heart and song-list types record an event; other types open
                        // the album without one.
                        if (isRedHeart()) {
                            StaticsUtils.recordEvent(context, "RedheartlistEnteredAlbumPage");
                        } else if (isSongList()) {
                            StaticsUtils.recordEvent(context, "PlaylistEnteredAlbumPage");
                        }
                        Release release = song.release;
                        // The album page needs both the release id and ssid. getMenuIds offers
                        // this entry only when both are non-empty, and the check is repeated here.
                        if (release != null
                                && release.id != null && !release.id.isEmpty()
                                && release.ssid != null && !release.ssid.isEmpty()) {
                            UIUtils.startAlbumActivity((Activity) context, release.id, release.ssid, -1);
                        }
                        break;
                    case 14: // play next
                        SongListPlayManager.getInstance().addSongBack(song, context, programmeType);
                        CustomToasts.MakeText(getContext(),
                                R.string.str_song_add_to_list_next).show();
                        break;
                    case 5: // remove from list
                        if (onSongRemoveListener != null) {
                            // Removal is left to the listener, which receives the list position.
                            // Without a listener this choice does nothing.
                            onSongRemoveListener.onSongRemove(pos);
                        }
                        break;
                    case 2: // share
                        shareSong(song);
                        break;
                    case 16: // delete download
                        FMApp.getFMApp().getDownloaderManagerNew().deleteSong(song);
                        break;
                    case 15: // add to song list
                        addSongs(song);
                        break;
                    default:
                        break;
                }
                menuDialog.dismissWithAnimation();
            }
        });
        menuDialog.show();
    }

    /**
     * Tells the user which network the download will use, then queues the song. Red heart types go
     * through OfflineRedHeartUtil with a one-item list whose copy is tagged as a programme song.
     * Every other type hands the song to the download manager.
     */
    private void startOfflineSong(Songs.Song song) {
        if (FMApp.getFMApp().getNetworkManager().isMobileConnected(context)) {
            Toaster.show(context.getString(R.string.using_mobile_network_download));
        } else {
            Toaster.show(context.getString(R.string.using_wifi_network_download));
        }

        if (isRedHeart()) {
            List<OfflineSong> offlineSongs = new ArrayList<>();
            OfflineSong offlineSong = new OfflineSong(song);
            offlineSong.songType = SongCacheHelper.IS_PROGRAMME_SONG;
            offlineSongs.add(offlineSong);
            OfflineRedHeartUtil.offlineRedHeartSongs(offlineSongs);
        } else {
            FMApp.getFMApp().getDownloaderManagerNew().addDQSong(song);
        }
    }

    /**
     * Opens the batch add screen with a one-element list of song ids.
     */
    private void addSongs(Songs.Song song) {
        ArrayList<String> songIds = new ArrayList<String>(1);
        songIds.add(song.sid);
        UIUtils.startBatchOperateAddActivity(context, songIds);
    }

    /**
     * Resolves the singers in three steps: the singers field, then getSingersFromJson, then
     * parsing singerJson with the app's Gson. A list parsed in the last step is cached back into
     * song.singers. If no step yields a list, a fixed toast is shown; a null song does nothing.
     */
    @SuppressWarnings("unchecked")
    private void seeArtistDetail(OfflineSong song) {

        if (song != null) {
            List<Singer> singers = song.singers;
            if (singers == null) {
                singers = song.getSingersFromJson();
            }
            if (singers != null) {
             chooseArtist(singers);
            }else {
                final String singerJson = song.singerJson;
                if (!TextUtils.isEmpty(singerJson)) {
                     // TypeToken carries the generic List<Singer> type to Gson, and the cast of
                     // its result is why the method suppresses unchecked warnings.
                     List<Singer> fromJson = (List<Singer>) FMApp.getFMApp().getGson()
                            .fromJson(singerJson, new TypeToken<List<Singer>>() {
                            }.getType());
                    if (fromJson != null) {
                        song.singers = fromJson;
                        chooseArtist(fromJson);
                    } else {
                        Toaster.show("\u827a\u672f\u5bb6\u4fe1\u606f\u83b7\u53d6\u5931\u8d25");
                    }
                } else {
                    Toaster.show("\u827a\u672f\u5bb6\u4fe1\u606f\u83b7\u53d6\u5931\u8d25");
                }

            }
        }

    }

    /**
     * A single singer opens that artist directly. Any other count, including zero, shows a chooser
     * built from the converted list, and the picked index is looked up in the same singers list.
     */
    private void chooseArtist(final List<Singer> singers) {
        if (singers.size() == 1) {
            seeArtist(0, singers);
        } else {
            final ArtistChooseDialog artistChooseDialog = new ArtistChooseDialog(context, Converter.convertSingerToSimilarArtists(singers));
            artistChooseDialog.setOnItemClicked(new ArtistChooseDialog.OnItemClicked() {
                @Override
                public void onClick(int position) {
                    seeArtist(position, singers);
                    artistChooseDialog.dismiss();
                }
            });
            artistChooseDialog.show();
        }
    }

    /**
     * Skips singers whose id is null or empty, because the artist page is opened by that id.
     */
    private void seeArtist(int position, List<Singer> singers) {

        Singer singer = singers.get(position);
        if (singer != null) {
            String aid = singer.id;
            if (aid == null || aid.isEmpty()) {
                return;
            }
            UIUtils.startArtistActivity((Activity) context, false, aid, -1);
        }
    }

    /**
     * True for the seven offline playback list types. It is used only to pick a statistics event
     * name.
     */
    private boolean isOfflineSongList(int programmeType) {
        if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_HEART_CHANNEL
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_ALL_SONG_OFFLINE
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_SINGLE_SONG
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART_OFFLINE
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY_OFFLINE
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE_OFFLINE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the ordered menu ids for one song. It always starts with like (0) or unlike (1), then
     * adds play next (14) unless QQMusicUtil requires its dialog, then add to list (15). The
     * programmeType branch adds share, download or delete download, remove, song page and artist,
     * and album (11) comes last when the release is complete. For example, a liked song in the red
     * heart offline list with no QQ Music dialog and a full release yields 1, 14, 15, 2, 16, 8, 7,
     * 11.
     */
    private List<Integer> getMenuIds(OfflineSong song) {
        List<Integer> menuIds = new ArrayList<Integer>();
        if (song.like == 0) {
            menuIds.add(0);
        } else {
            menuIds.add(1);
        }
        if (!QQMusicUtil.isShowQQMusicDialog(song)) {
            menuIds.add(14);
        }
        menuIds.add(15);

        // Offline list types offer delete download (16) instead of download (4).
        if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART_OFFLINE) {
            addShareMenu(menuIds, song);
            menuIds.add(16);
            menuIds.add(8);
            menuIds.add(7);
        } else if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART) {
            if (song.status == 0) {
                addShareMenu(menuIds, song);
                menuIds.add(4);
            }
            menuIds.add(8);
            menuIds.add(7);
        } else if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE) {
            if (song.status != 0) {
                menuIds.add(5);
            } else {
                addShareMenu(menuIds, song);
                menuIds.add(4);
                menuIds.add(5);
                menuIds.add(8);
                menuIds.add(7);
            }
        } else if (isUserMake) {
            addShareMenu(menuIds, song);
            menuIds.add(4);
            menuIds.add(8);
            menuIds.add(7);
        } else if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE_OFFLINE
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY_OFFLINE
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_SINGLE_SONG
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_ALL_SONG_OFFLINE) {
            addShareMenu(menuIds, song);
            menuIds.add(16);
            menuIds.add(8);
            menuIds.add(7);
        } else if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_ALBUM_OFFLINE) {
            addShareMenu(menuIds, song);
            menuIds.add(16);
            menuIds.add(8);
            menuIds.add(7);
        } else {
            addShareMenu(menuIds, song);
            menuIds.add(4);
            menuIds.add(8);
            menuIds.add(7);
        }

        // Album (11) needs both the release id and ssid; otherwise the missing album is logged
        // with the song title.
        if (song.release != null && song.release.id != null && !song.release.id.isEmpty()
                && song.release.ssid != null && !song.release.ssid.isEmpty()) {
            menuIds.add(11);
        } else {
            LogUtils.e("*****", "*************album empty:" + song.title);
        }

        return menuIds;
    }

    /**
     * Adds share (2) unless QQMusicUtil says the song needs its dialog. A null list or song is
     * ignored.
     */
    private void addShareMenu(List<Integer> menuIds, OfflineSong song) {
        if (menuIds != null && song != null) {
            if (!QQMusicUtil.isShowQQMusicDialog(song)) {
                menuIds.add(2);
            }
        }
    }

    /**
     * Toggles the heart for the row at pos, and a logged-out user gets the login dialog with
     * nothing changed. For the track the service is playing, the toggle goes through ServiceUtils.
     * For any other song, the adapter logs the action with programmeId as a string (42 becomes
     * "42"), flips song.like, and updates the red heart store and id set itself.
     */
    private void redHeartMenuClick(int pos) {
        if (!FMApp.getFMApp().getAccountManager().isLogin()) {
            GuideDialogUtils.showLoginDialog(getContext(), 0, false, null);
            return;
        }

        OfflineSong song = data.get(pos);
        String sid = song.sid;
        String cid = programmeId + "";
        int programmeType = this.programmeType;
        if (sid.equals(ServiceUtils.getTrackId())) {
            ServiceUtils.toggleLike();
        } else {
            if (song.like == 0) {
                actionLogManager.sendLikeActionLog(sid, cid, programmeType);
                song.like = 1;
                // The red heart entry is built from the cached copy. If the cache has no entry,
                // only the row's flag changes, and no heart is stored and no toast is shown.
                OfflineSong songTemp = SongCacheHelper.get(song.sid);
                if (songTemp != null) {
                    songTemp.like = 1;
                    RedHeartAddRemoveUtil.addRedHeart(songTemp);
                    RedHeartIdUtils.appendRedHeartId(sid);
                    CustomToasts.MakeText(context,
                            context.getResources().getString(R.string.str_song_heart)).show();
                }
            } else {
                actionLogManager.sendUnLikeActionLog(sid, cid, programmeType);
                song.like = 0;
                RedHeartAddRemoveUtil.removeRedHeart(sid);
                RedHeartIdUtils.removeRedHeartId(sid);
            }
        }
        // Redraw so the heart icon reflects the new like value.
        notifyDataSetChanged();
    }

    private void shareSong(Songs.Song song) {
        ShareData data = getShareSongData(song);
        ShareDialog dialog = new ShareDialog(context, data, 3);
        dialog.show();
    }

    /**
     * Copies the fields ShareDialog needs, using pictureUrl for the cover.
     */
    private ShareData getShareSongData(Songs.Song song) {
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
     * True for the online and offline red heart types. It also selects the red heart download path
     * in startOfflineSong.
     */
    private boolean isRedHeart() {
        return programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_RED_HEART_OFFLINE;
    }

    /**
     * True for the programme, daily, history, share and all-song types listed. It is used only to
     * name the album-page statistics event.
     */
    private boolean isSongList() {
        if (programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_PROGRAMME
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_COLLECT_PROGRAMME
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY_OFFLINE
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_MY_PLAY_HISTORY
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE_OFFLINE
                || programmeType == MediaPlaybackService.PLAYBACKLIST_TYPE_ALL_SONG_OFFLINE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Any non-zero like value shows the heart.
     */
    private void updateHeartState(MyOfflineAdapter.MyOfflineViewHolder viewHolder, int like) {
        if (like == 0) {
            viewHolder.ivRedHeartLogo.setVisibility(View.GONE);
        } else {
            viewHolder.ivRedHeartLogo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the play-state GIF only on checkedItem, running it while the service plays and
     * stopping it otherwise. The cast requires giv_state to hold a GifDrawable. Other rows hide
     * the view so recycled holders do not keep the marker.
     */
    private void updateView(int pos, MyOfflineAdapter.MyOfflineViewHolder viewHolder) {
        if (pos == checkedItem) {
            viewHolder.givState.setVisibility(View.VISIBLE);
            if (ServiceUtils.isPlaying()) {
                GifDrawable gifDrawable = (GifDrawable) viewHolder.givState.getDrawable();
                gifDrawable.start();
            } else {
                GifDrawable gifDrawable = (GifDrawable) viewHolder.givState.getDrawable();
                gifDrawable.stop();
            }
        } else {
            viewHolder.givState.setVisibility(View.GONE);
        }
    }


    @Override
    public void updatePlayState(int pos) {

    }

    /**
     * Refreshes only when the index changes. Pass -1 to clear the marker.
     */
    public void setCheckedItem(int checkedItem) {
        if (this.checkedItem != checkedItem) {
            this.checkedItem = checkedItem;
            notifyDataSetChanged();
        }
    }

    public int getCheckedItem() {
        return checkedItem;
    }

    /**
     * Without a listener, the remove entry (5) has no effect.
     */
    public void setOnSongRemoveListener(OnSongRemoveListener onSongRemoveListener) {
        this.onSongRemoveListener = onSongRemoveListener;
    }

    /**
     * Looks up each child view once per inflated row, so binding does no view searches.
     */
    public class MyOfflineViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rlDownloadIndicator;
        public CircleProgressBarView circleProgressBar;
        public ImageView ivDownloadState;
        public ImageView ivCover;
        public TextView tvSongTitle;
        public TextView tvArtist;
        public GifImageView givState;
        public ImageView ivRedHeartLogo;
        public ImageView ivQQMusicLogo;
        public TextView tvComment;
        public ImageView ivMore;

        public MyOfflineViewHolder(View itemView, int pos) {
            super(itemView);

            rlDownloadIndicator = (RelativeLayout) itemView.findViewById(R.id.rlDownloadIndicator);
            circleProgressBar = (CircleProgressBarView) itemView.findViewById(R.id.circleProgressBar);
            ivDownloadState = (ImageView) itemView.findViewById(R.id.ivDownloadState);

            ivCover = (ImageView) itemView.findViewById(R.id.ivCover);
            tvSongTitle = (TextView) itemView.findViewById(R.id.tvSongTitle);
            tvArtist = (TextView) itemView.findViewById(R.id.tvArtist);
            givState = (GifImageView) itemView.findViewById(R.id.giv_state);
            ivRedHeartLogo = (ImageView) itemView.findViewById(R.id.ivRedHeartLogo);
            ivQQMusicLogo = (ImageView) itemView.findViewById(R.id.ivQQMusicLogo);
            tvComment = (TextView) itemView.findViewById(R.id.tvComment);
            ivMore = (ImageView) itemView.findViewById(R.id.ivMore);
        }

    }

    /**
     * Receives the list position chosen for removal. The adapter does not change its data itself,
     * so the implementer handles removal and the refresh.
     */
    public interface OnSongRemoveListener {
        void onSongRemove(int position);
    }
}
