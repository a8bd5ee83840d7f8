/*
 * Builds and handles the "more" menu for one song. showMenu stores the programme type, and
 * getMenuIds uses that type, the song's like flag, its status and its release data to pick which
 * menu ids to show. Each click then goes to a handler: like or unlike, share, delete or start a
 * download, or open the artist, track or album card. The programmeType field is shared state read
 * by getMenuIds, redHeartMenuClick, isRedHeart and isSongList, so it holds the value from the
 * latest showMenu call.
 */
package com.talderex.radio.utils.cosmos;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Singer;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.apimodel.song.Release;
import com.talderex.radio.component.dialog.MenuDialog;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.mediaplayer.ActionLogManager;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.model.ShareData;
import com.talderex.radio.newdb.Converter;
import com.talderex.radio.newdb.cache.SongCacheHelper;
import com.talderex.radio.newview.view.ShareDialog;
import com.talderex.radio.ui.fragment.artist.ArtistChooseDialog;
import com.talderex.radio.ui.fragment.main.redheart.OfflineRedHeartUtil;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartAddRemoveUtil;
import com.talderex.radio.ui.fragment.main.redheart.RedHeartIdUtils;
import com.talderex.radio.utils.L;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.OfflineDialogUtil;
import com.talderex.radio.utils.OfflineUtils;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.Toaster;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ShowMoreUtils {
    /**
     * Used to build dialogs and toasts; startOfflineSong casts it to Activity, so download clicks
     * need an Activity here.
     */
    private Context context;
    private String TAG = getClass().getSimpleName();
    private ActionLogManager actionLogManager;
    private int programmeType;

    public ShowMoreUtils(Context context) {
        this.context = context;
        actionLogManager =ActionLogManager.getInstance();
    }


    public void showMenu(final OfflineSong song, int programmeType, String programmeId) {
        // Must be set before getMenuIds runs below, since that method and the click handlers read
        // the field rather than the parameter.
        this.programmeType = programmeType;
        L.e(TAG, "songId===>" + song.sid + "====song.like===>" + song.like);
        final MenuDialog menuDialog = new MenuDialog(context, getMenuIds(song));
        menuDialog.setOnMenuItemClicked(new MenuDialog.OnMenuItemClicked() {
            @Override
            public void clicked(int menuId) {
                // Menu ids are the values getMenuIds put in the list; an id with no case here only
                // closes the dialog.
                switch (menuId) {

                    // red heart / undo red heart
                    case 0:
                    case 1:
                        redHeartMenuClick(song,programmeId);
                        break;

                    // share
                    case 2:
                        shareSong(song);
                        break;

                    // delete downloaded song
                    case 3:
                        FMApp.getFMApp().getDownloaderManagerNew().deleteSong(song);
                        break;

                    // download song
                    case 4:
                        // When the check returns true the download starts at once; otherwise the
                        // same start action is passed to the check as a callback, and whether it
                        // runs then depends on OfflineUtils.
                        if(OfflineUtils.checkAvailableOffline(song, context, () -> startOfflineSong(song))){
                            startOfflineSong(song);
                        }
                        break;

                    // artist
                    case 7:
                        seeArtistDetail(song);
                        break;

                    // view track
                    case 8:
                        // Only the analytics event name differs between the two branches; the
                        // track card opens in both.
                        if(isOfflineSongList(programmeType)){
                            StaticsUtils.recordEvent(context, "OfflinePlaylistEnteredSongPage");
                        }else {
                            StaticsUtils.recordEvent(context, "PlaylistEnteredSongPage");
                        }
                        CosmosEventSender.getInstance().showCardRecording(song.sid);
                        break;

                    // view album
                    case 11:
                        // A type in neither group records no event, but the album card still opens
                        // if the release data passes the check below.
                        if(isRedHeart()){
                            StaticsUtils.recordEvent(context, "RedheartlistEnteredAlbumPage");
                        }else if(isSongList()) {
                            StaticsUtils.recordEvent(context, "PlaylistEnteredAlbumPage");
                        }

                        Release release = song.release;
                        if (null != release) {
                            // Same id-and-ssid test that getMenuIds uses to offer id 11, so the
                            // card opens only for releases that were shown the entry.
                            if ((release.id != null && !release.id.isEmpty())
                                    && (release.ssid != null && !release.ssid.isEmpty())) {
                                CosmosEventSender.getInstance().showCardRelease(release.id);
                            }
                        }
                        break;
                }
                // Runs for every id, including ones no case handles.
                menuDialog.dismissWithAnimation();
            }
        });
        menuDialog.show();
    }

    private boolean isOfflineSongList(int programmeType) {
        return programmeType == 4
                || programmeType == 5
                || programmeType == 8
                || programmeType == 3
                || programmeType == 11
                || programmeType == 15
                || programmeType == 13;
    }

    /**
     * Builds the list in display order: the like or unlike entry first, then entries chosen by
     * programme type, then the album entry when the release has both a non-empty id and ssid.
     * Example: type 10, like 0, status 0 and a release with id and ssid gives [0, 2, 4, 8, 7, 11];
     * the same song with status 1 gives [0, 8, 7, 11].
     */
    private List<Integer> getMenuIds(OfflineSong song) {
        List<Integer> ids = new ArrayList<>();
        if (song.like == 0) {
            ids.add(0);
        } else {
            ids.add(1);
        }

        if(programmeType == 11){
            addShareMenu(ids, song);
            ids.add(3);
            ids.add(8);
            ids.add(7);
        }else if(programmeType == 10){
            // Share and download are offered here only when status is 0.
            if(song.status == 0) {
                addShareMenu(ids, song);
                ids.add(4);
            }
            ids.add(8);
            ids.add(7);
        }else if(programmeType == 12){
            if(song.status != 0) {
                ids.add(5);
            } else {
                addShareMenu(ids, song);
                ids.add(4);
                ids.add(5);
                ids.add(8);
                ids.add(7);
            }
        } else if(programmeType == 13
                || programmeType == 4
                || programmeType == 15
                || programmeType == 3
                || programmeType == 8
                || programmeType == 18){
            addShareMenu(ids, song);
            ids.add(3);
            ids.add(8);
            ids.add(7);
        } else {
            addShareMenu(ids, song);
            ids.add(4);
            ids.add(8);
            ids.add(7);
        }

        if(song.release != null && (song.release.id != null && !song.release.id.isEmpty()) && (song.release.ssid != null && !song.release.ssid.isEmpty())) {
            ids.add(11);
        }else {
            LogUtils.e("*****","*************album empty:"+song.title);
        }

        return ids;
    }

    /**
     * The currently playing track is toggled through the player service and sends no action log
     * from here. Any other song is liked or unliked according to its like flag, updating
     * RedHeartAddRemoveUtil and RedHeartIdUtils and logging the action with the programme type as
     * the like id.
     */
    private void redHeartMenuClick(OfflineSong song, String programmeId) {
        String songId=song.sid;
        //like id
        int likeId=this.programmeType;
        if(songId.equals(ServiceUtils.getTrackId())){
            ServiceUtils.toggleLike();
        }else if (song.like == 0) {
            //播放日志
            actionLogManager.sendLikeActionLog(songId,programmeId,likeId);
            RedHeartAddRemoveUtil.addRedHeart(song);
            RedHeartIdUtils.appendRedHeartId(songId);
        } else {
            //播放日志
            actionLogManager.sendUnLikeActionLog(songId,programmeId,likeId);
            RedHeartAddRemoveUtil.removeRedHeart(songId);
            RedHeartIdUtils.removeRedHeartId(songId);

        }
        L.e(TAG, "songId==>"+songId+"song.like "+song.like);
    }

    private void shareSong(Songs.Song song) {
        ShareDialog shareDialog = new ShareDialog(context, getShareSongData(song), 3);
        shareDialog.show();
    }

    /**
     * Copies the song's ids, cover, artist, title and url into a new ShareData for the dialog.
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
     * Looks for singers in three places in turn: the song's singers field, then
     * getSingersFromJson, then a direct Gson parse of singerJson, whose result is cached back on
     * the song. A failure toast is shown when singerJson is empty or parses to null.
     */
    private void seeArtistDetail(OfflineSong song) {
        List<Singer> singers = null;

        if(song == null){
            return;
        }

        singers = song.singers;

        if(singers == null){
            singers = song.getSingersFromJson();
        }

        if(singers != null) {
            chooseArtist(singers);
        }else {
            String json = song.singerJson;
            if(!TextUtils.isEmpty(json)){
                List<Singer> list = FMApp.getFMApp().getGson().fromJson(json, new TypeToken<List<Singer>>(){}.getType());
                if(list != null){
                    song.singers = list;
                    chooseArtist(list);
                }else {
                    Toaster.show("艺术家信息获取失败");
                }
            }else {
                Toaster.show("艺术家信息获取失败");
            }
        }
    }

    private boolean isRedHeart(){
        return programmeType == 10 || programmeType == 11;
    }

    private boolean isSongList(){
        return programmeType == 1
                || programmeType == 4
                || programmeType == 7
                || programmeType == 14
                || programmeType == 15
                || programmeType == 16
                || programmeType == 12
                || programmeType == 13
                || programmeType == 8;
    }

    private void addShareMenu(List<Integer> ids, OfflineSong song){
        // Both checks pass in getMenuIds, which has already read the song, so the share id is
        // always added there.
        if(ids != null
                && song != null){
            ids.add(2);
        }
    }

    private void startOfflineSong(Songs.Song song) {
        OfflineDialogUtil.INSTANCE.checkCopyRight((Activity) context, () -> {
            NetworkManager networkManager = FMApp.getFMApp().getNetworkManager();
            if (networkManager.isMobileConnected(context)) {
                Toaster.show(context.getString(R.string.using_mobile_network_download));
            } else {
                Toaster.show(context.getString(R.string.using_wifi_network_download));
            }
            // When isRedHeart holds (types 10 and 11), the song is wrapped in a new OfflineSong
            // marked as a programme song and sent as a one-item list to OfflineRedHeartUtil.
            if (isRedHeart()) {
                List<OfflineSong> offlineSongs = new ArrayList<>();
                OfflineSong offlineSong = new OfflineSong(song);
                offlineSong.songType = SongCacheHelper.IS_PROGRAMME_SONG;
                offlineSongs.add(offlineSong);
                OfflineRedHeartUtil.offlineRedHeartSongs(offlineSongs);
            } else {
                FMApp.getFMApp().getDownloaderManagerNew().addDQSong(song);
            }
        });
    }

    private void chooseArtist(List<Singer> singers){
        // A single singer opens directly; with several, a chooser is shown and the clicked
        // position indexes the same singers list.
        if(singers.size() == 1){
            seeArtist(0, singers);
        }else {
            ArtistChooseDialog chooseDialog = new ArtistChooseDialog(context, Converter.convertSingerToSimilarArtists(singers));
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

    private void seeArtist(int position, List<Singer> singers){
        Singer singer = singers.get(position);
        // A null singer or an empty id opens nothing.
        if (null != singer) {
            String id = singer.id;
            if (id != null && !id.isEmpty()) {
                CosmosEventSender.getInstance().showCardArtist(id);
            }
        }
    }

}
