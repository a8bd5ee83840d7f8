/*
 * Turns JSON messages, each carrying an id field, into app actions such as playback, sharing,
 * likes, menus, dialogs and bus events. resolveMessage stores the given context, reads the id
 * through BaseCosmosEvent and passes the raw string to a handler. Each handler parses that same
 * string again into its own model, usually reading a nested fmData object. Shared state is the
 * last stored context, a PlayMHzUtils cached for that context, and the source of the last play
 * request that passed the network checks. resolveMessage must run before any handler, because
 * every handler reads the context it stores.
 */
package com.talderex.radio.utils.cosmos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.Channels;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.apimodel.Singer;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.apimodel.album.Album;
import com.talderex.radio.apimodel.album.AlbumParcelable;
import com.talderex.radio.apimodel.artist.Artist;
import com.talderex.radio.apimodel.song.SongRelateInfo;
import com.talderex.radio.manager.NetworkManager;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.model.OfflineSong;
import com.talderex.radio.model.ShareData;
import com.talderex.radio.model.cosmos.ActionOpenSongMenu;
import com.talderex.radio.model.cosmos.CosmosAlbum;
import com.talderex.radio.model.cosmos.CosmosBaseModel;
import com.talderex.radio.model.cosmos.CosmosData;
import com.talderex.radio.model.cosmos.CosmosRedHeartSongList;
import com.talderex.radio.model.cosmos.CosmosSongList;
import com.talderex.radio.model.cosmos.CosmosToast;
import com.talderex.radio.model.cosmos.audio.AudioAction;
import com.talderex.radio.model.cosmos.audio.AudioReactionData;
import com.talderex.radio.model.cosmos.audio.BaseCosmosEvent;
import com.talderex.radio.model.cosmos.audio.SongListDetail;
import com.talderex.radio.model.user.UserAction;
import com.talderex.radio.newdb.Converter;
import com.talderex.radio.newview.view.ShareDialog;
import com.talderex.radio.ui.CosmosActivity;
import com.talderex.radio.ui.GuideActivity;
import com.talderex.radio.ui.fragment.artist.ArtistChooseDialog;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.L;
import com.talderex.radio.utils.NetworkOpenTipDialog;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.Toaster;
import com.talderex.radio.utils.UIUtils;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Used as a process-wide singleton, so its context, cached player helper and reaction data are
 * shared by every caller of getInstance.
 */
public class CosmosEventDispatcher {

    /**
     * Created lazily by getInstance and never cleared.
     */
    private static CosmosEventDispatcher mCosmosEventDispatcher;

    /**
     * The fully qualified class name, used as the log tag for every L.d call here.
     */
    private String TAG = getClass().getName();

    private CosmosEventDispatcher() {

    }

    /**
     * The context from the most recent resolveMessage call. Depending on the path, handlers cast
     * it to Activity, FragmentActivity or CosmosActivity, so the caller must pass an activity of
     * the matching type. Dialog callbacks that run later read whatever context is stored at that
     * moment.
     */
    private Context context;

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both saw null from each building an instance.
     */
    public static CosmosEventDispatcher getInstance() {
        if (mCosmosEventDispatcher == null) {
            synchronized (CosmosEventDispatcher.class) {
                if (mCosmosEventDispatcher == null) {
                    mCosmosEventDispatcher = new CosmosEventDispatcher();
                }
            }
        }
        return mCosmosEventDispatcher;
    }

    /**
     * Cached channel player, reused while the stored context stays the same object.
     */
    private PlayMHzUtils playMHzUtils;

    /**
     * The context playMHzUtils was built with. playMHz compares it by reference with the current
     * context to decide whether to rebuild the helper.
     */
    private Context playMHzContext;

    /**
     * Entry point for every incoming message. An empty string or the literal "undefined" is
     * dropped before the context is touched, so the stored context stays as it was for those
     * inputs.
     */
    public void resolveMessage(Context context, String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        
        // "undefined" is not a JSON object and is discarded before it reaches the parser.
        if ("undefined".equals(data)) {
            return;
        }

        // Set before parsing so that every handler below, and any callback it registers, sees this
        // call's context.
        this.context = context;

        // Only the id is needed here. Handlers reparse the full string into richer models, so this
        // parse does not need to understand their fields.
        BaseCosmosEvent baseCosmosEvent = FMApp
                .getFMApp().getGson()
                .fromJson(data, BaseCosmosEvent.class);
        // A parse that yields no object ends handling quietly.
        if (baseCosmosEvent == null) {
            return;
        }
        // Ids that are not listed reach default and are ignored without a reply.
        switch (baseCosmosEvent.id) {
            case "web-app-ready":
                L.d(TAG, "resolveMessage()->webAppReady");
                doWebAppReady();
                break;
            case "get-client-env":
                L.d(TAG, "resolveMessage()->getClientEnv");
                // Answers the request directly through CosmosEventSender. No local state changes.
                CosmosEventSender.getInstance().sendClientEnvToCosmos();
                break;
            case "channel-private-action":
                L.d(TAG, "resolveMessage()->channelPrivateAction");
                doChannelPrivateAction(data);
                break;
            case "open-ent-info":
                L.d(TAG, "resolveMessage()->openEntInfo");
                openAlbumInfoFragment(data);
                break;
            case "open-ent-comment":
                L.d(TAG, "resolveMessage()->openEntComment");
                openAlbumCommentFragment(data);
                break;
            case "open-sidemenu":
                L.d(TAG, "resolveMessage()->openSlideMenu");
                openSlideMenu();
                break;
            case "user-action":
                L.d(TAG, "resolveMessage()->userAction");
                doUserAction(data);
                break;
            case "show-toast":
                L.d(TAG, "resolveMessage()->showToast");
                showToast(data);
                break;
            case "open-songmenu":
                L.d(TAG, "resolveMessage()->openSongMenu");
                openSongMenu(data);
                break;
            case "show-artist":
                L.d(TAG, "resolveMessage()->showArtist");
                doShowArtist(data);
                break;
            case "open-ent-share":
                L.d(TAG, "resolveMessage()->openEntShare");
                doOpenEntShare(data);
                break;
            case "open-song-lyric":
                L.d(TAG, "resolveMessage()->openSongLyric");
                doOpenSongLyric(data);
                break;
            case "audio-action":
                L.d(TAG, "resolveMessage()->audioAction");
                doAudioAction(data);
                break;
            case "back":
                L.d(TAG, "resolveMessage()->cosmosBack");
                doCosmosBack(data);
                break;
            case "show-redheart":
                L.d(TAG, "resolveMessage()->showRedHeart");
                // Casts the stored context to Activity to start the red-heart detail screen.
                UIUtils.startRedHeartDetailActivity((Activity) context);
                break;
            default:
                break;
        }


    }

    /**
     * Reads data.source to decide which screen to leave. Only "home" finishes the hosting
     * activity; any other non-empty source is accepted and ignored.
     */
    private void doCosmosBack(String data) {
        CosmosData cosmosData = FMApp.getFMApp().getGson()
                .fromJson(data, CosmosData.class);
        JsonObject dataJson = cosmosData.data;
        if (dataJson == null) {
            return;
        }
        //用来区分返回哪个页面
        String source = dataJson.get("source").getAsString();
        if (TextUtils.isEmpty(source)) {
            return;
        }
        if ("home".equals(source)) {
            ((Activity) context).finish();
        }

    }

    /**
     * Only broadcasts readiness on FMBus. Any reaction happens in its subscribers.
     */
    private void doWebAppReady() {
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_WEB_APP_READY));
    }

    /**
     * Turns data.fmData back into JSON text, parses it as SongRelateInfo and posts it on FMBus in
     * a Bundle under the key "bus_key_song_relate_info", so subscribers must read that exact key.
     */
    private void doOpenSongLyric(String data) {
        CosmosBaseModel cosmosBaseModel = FMApp.getFMApp().getGson()
                .fromJson(data, CosmosBaseModel.class);
        String fmDataStr = cosmosBaseModel.data.fmData.toString();
        SongRelateInfo songRelateInfo = FMApp.getFMApp()
                .getGson().fromJson(fmDataStr, SongRelateInfo.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("bus_key_song_relate_info", songRelateInfo);
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_SHOW_LYRIC
                , bundle));
    }

    /**
     * Source id and type of the last play request that passed shouldPlay. It is replaced on each
     * such request and exposed through getAudioReactionData.
     */
    private AudioReactionData audioReactionData;

    /**
     * Sends "play" through the network checks and source dispatch. "pause" and "unpause" go
     * straight to ServiceUtils without any check.
     */
    private void doAudioAction(String data) {
        AudioAction audioAction = FMApp.getFMApp().
                getGson().fromJson(data, AudioAction.class);

        // Defaults to an empty string so that the switch below works even when the message has no
        // data. An empty action lands in default and does nothing.
        String action = "";
        if (audioAction != null && audioAction.data != null) {
            action = audioAction.data.action;
            L.d(TAG, "resolveMessage()->audioAction:" + action);
        }

        // A switch on a String needs a non-null value. A data object whose action field is absent
        // leaves action as null.
        switch (action) {
            case "play":
                doPlayAction(audioAction);
                break;
            case "pause":
                ServiceUtils.pause();
                break;
            case "unpause":
                ServiceUtils.play();
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: the network gate runs first, then the reaction data is recorded, then
     * playback is chosen by srcType. A request blocked by the gate therefore leaves the previous
     * reaction data in place.
     */
    private void doPlayAction(AudioAction audioAction) {

        boolean success =
                shouldPlay(audioAction);
        if (!success) {
            return;
        }

        // Recorded before the source dispatch, so it is set even if a branch below returns early
        // on missing fmData.
        setAudioReactionData(audioAction);

        // "SongList" and "Similar" share the SongListDetail parse. "Channel" and "Recording" both
        // end in channel playback, and other types are ignored.
        String srcType = audioAction.data.srcType;
        switch (srcType) {
            case "SongList":
            case "Similar":
                playSongList(SongListDetail.class, audioAction);
                break;
            case "Release":
                playSongList(CosmosAlbum.class, audioAction);
                break;
            case "User":
                playSongList(CosmosRedHeartSongList.class, audioAction);
                break;
            case "Channel":
                playMHz(audioAction);
                break;
            case "Recording":
                playRecording(audioAction);
                break;
            default:
                break;
        }
    }

    /**
     * A recording is not played on its own: the channel in fmData.related_channel is tuned
     * instead, and its numeric id is passed as a string.
     */
    private void playRecording(AudioAction audioAction) {
        JsonObject dataJson = audioAction.data.fmData;
        if (dataJson == null) {
            return;
        }
        // Gson parses the related_channel element directly as a JsonElement, without converting it
        // to text first.
        Channels.Channel channel = FMApp.getFMApp().
                getGson().fromJson(dataJson.get("related_channel"),
                        Channels.Channel.class);
        // Concatenating with "" turns the channel id into the string form that playMHz(String)
        // expects, for example 42 becomes "42".
        playMHz("" + channel.id);
    }

    /**
     * Two gates. With no connection it shows a toast and refuses. With a connection, if
     * canPlayOnline rejects the current network, it shows a mobile-network dialog and refuses for
     * now. Pressing OK calls doPlayAction again, which runs both checks again before anything
     * plays.
     */
    private boolean shouldPlay(AudioAction audioAction) {
        final boolean isConnected =
                NetworkManager
                        .isConnected(context);
        // in case of no network, show error toast
        if (!isConnected) {
            Toaster.show(FMApp.getFMApp().getString(R.string.check_net_work));
            return false;
        }
        // canPlayOnline receives the stored context. The dialog below is shown on that same
        // context.
        if (!FMApp.getFMApp().getNetworkManager().canPlayOnline(context)) {
            NetworkOpenTipDialog networkOpenTipDialog = new NetworkOpenTipDialog();
            networkOpenTipDialog
                    .showOpenMobileNetDialog(context, true)
                    .setOnDialogResultListener(new NetworkOpenTipDialog.OnDialogResultListener() {
                        @Override
                        public void onOkClicked() {
                            // Re-entering doPlayAction instead of playing directly means a changed
                            // network state is checked again after the user answers.
                            doPlayAction(audioAction);
                        }
                    });
            return false;
        }
        return true;
    }

    /**
     * Opens a share dialog for the kind named in data.type: Release, SongList, Artist or
     * Recording. Each branch reads the item from data.fmData, and unknown or empty types do
     * nothing.
     */
    private void doOpenEntShare(String data) {
        CosmosData cosmosData = FMApp.getFMApp().getGson()
                .fromJson(data, CosmosData.class);
        if (cosmosData == null) {
            return;
        }
        JsonObject dataJson = cosmosData.data;
        if (dataJson == null) {
            return;
        }
        // getAsString reads the JSON value of "type". Only a non-empty string continues.
        String type = dataJson.get("type").getAsString();
        if (TextUtils.isEmpty(type)) {
            return;
        }
        switch (type) {
            case "Release":
                doShareAlbum(dataJson);
                break;
            case "SongList":
                doShareSongList(dataJson);
                break;
            case "Artist":
                doShareArtist(dataJson);
                break;
            case "Recording":
                doShareRecording(dataJson);
                break;
            default:
                break;
        }
    }

    /**
     * Copies the ids, cover, artist, title and url of the recording into ShareData. A null parse
     * result aborts without a dialog.
     */
    private void doShareRecording(JsonObject dataJson) {
        SongRelateInfo songRelateInfo = FMApp.getFMApp()
                .getGson().fromJson(dataJson.get("fmData").toString(),
                        SongRelateInfo.class);
        if (songRelateInfo == null) {
            return;
        }
        ShareData data = new ShareData();
        data.sid = songRelateInfo.getSid();
        data.ssid = songRelateInfo.getSsid();
        data.trackCoverUrl = songRelateInfo.getPicture();
        data.artistName = songRelateInfo.getArtist();
        data.trackName = songRelateInfo.getTitle();
        data.trackUrl = songRelateInfo.getUrl();
        // The integer argument differs per share kind in this class: 3 for a recording, 2 for a
        // song list, 5 for an album and 4 for an artist.
        ShareDialog shareDialog = new ShareDialog(context, data,
                3);
        shareDialog.show();
    }

    /**
     * Builds song-list share data from fmData, with a preview of the first titles.
     */
    private void doShareSongList(JsonObject dataJson) {

        SongListDetail songListDetail = FMApp.getFMApp().
                getGson().fromJson(dataJson.get("fmData").
                        toString(), SongListDetail.class);
        // This cast requires the stored context to be a FragmentActivity. The null check only
        // returns early when no context is stored at all.
        FragmentActivity activity = (FragmentActivity) context;
        if (activity == null) {
            return;
        }
        if (songListDetail == null) {
            return;
        }
        ShareData shareData = new ShareData();

        shareData.playListId = songListDetail.getId();
        shareData.playListType = songListDetail.getType();
        shareData.playListName = songListDetail.getTitle();
        shareData.playListCover = songListDetail.getCover();

        // Starts empty so that the concatenation below does not begin from a null field. It stays
        // empty when the list has no songs.
        shareData.threeSongInSongList = "";
        List<Songs.Song> songs = songListDetail.getSongs();
        if (!songs.isEmpty()) {
            int size = songs.size();
            // Takes at most three songs. For titles A, B, C, D the result is "1.A\n2.B\n3.C\n",
            // and for a single title A it is "1.A\n".
            for (int i = 0; i < size && i <= 2; i++) {
                shareData.threeSongInSongList += (i + 1) + "." + songs.get(i).title + "\n";
            }
        }

        ShareDialog dialogFragment = new ShareDialog(activity, shareData,
                2);
        dialogFragment.show();

    }

    /**
     * Shares an album, using the same three-title preview as song lists. Here the song list may
     * also be null.
     */
    private void doShareAlbum(JsonObject dataJson) {
        Album album = FMApp.getFMApp().
                getGson().fromJson(dataJson.get("fmData").
                        toString(), Album.class);
        if (album == null) {
            return;
        }
        FragmentActivity activity = (FragmentActivity) context;
        if (activity == null) {
            return;
        }
        ShareData shareData = new ShareData();

        // Integer.valueOf requires album.id to be a decimal string. The separate albumId field
        // comes from getRealId instead.
        shareData.playListId = Integer.valueOf(album.id);
        shareData.albumId = album.getRealId();
        shareData.albumTitle = album.title;
        shareData.playListCover = album.picture;

        shareData.threeSongInSongList = "";

        List<Songs.Song> songs = album.songList;
        if (songs != null && !songs.isEmpty()) {
            int size = songs.size();
            for (int i = 0; i < size && i <= 2; i++) {
                shareData.threeSongInSongList += (i + 1) + "." + songs.get(i).title + "\n";
            }
        }

        ShareDialog dialogFragment = new ShareDialog(activity, shareData,
                5);
        dialogFragment.show();

    }

    /**
     * Shares an artist by id, usual name and avatar. The preview is built from the artist's own
     * song list through getThreeSongs.
     */
    private void doShareArtist(JsonObject dataJson) {
        Artist artist = FMApp.getFMApp().
                getGson().fromJson(dataJson.get("fmData").
                        toString(), Artist.class);
        if (artist == null) {
            return;
        }

        ShareData shareData = new ShareData();

        shareData.artistId = artist.getId();
        shareData.artistName = artist.getNameUsual();
        shareData.avatar = artist.getAvatar();
        shareData.threeSongInSongList = getThreeSongs(artist);


        ShareDialog dialogFragment = new ShareDialog(context, shareData,
                4);
        dialogFragment.show();

    }

    /**
     * Returns the same numbered preview format as the song-list share. It returns an empty string
     * when the artist, its song list or that list's songs are missing.
     */
    private String getThreeSongs(Artist artist) {
        String songinfos = "";
        if (artist == null) return songinfos;
        Programme songlist = artist.getSonglist();
        if (songlist == null) return songinfos;
        List<OfflineSong> songs = songlist.songs;
        if (songs != null) {
            int size = songs.size();
            // i <= 2 caps the preview at three entries no matter how long the list is.
            for (int i = 0; i < size && i <= 2; i++) {
                songinfos += (i + 1) + "." + songs.get(i).title + "\n";
            }
        }
        return songinfos;
    }

    /**
     * Shows artist cards for the singers of the album in fmData. No singers means nothing happens.
     * One singer is shown directly. Several singers open a chooser first.
     */
    private void doShowArtist(String data) {
        CosmosData cosmosData = FMApp.getFMApp().getGson()
                .fromJson(data, CosmosData.class);
        if (cosmosData == null) {
            return;
        }
        JsonObject dataJson = cosmosData.data;
        if (dataJson == null) {
            return;
        }
        Album album = FMApp.getFMApp().
                getGson().fromJson(dataJson.get("fmData").
                        toString(), Album.class);
        if (album == null) {
            return;
        }
        // Declared final so the chooser's click callback can read it after this method returns.
        final List<Singer> singers = album.singers;
        if (singers != null && !singers.isEmpty()) {
            if (singers.size() == 1) {
                seeArtist(0, singers);
            } else {
                // The chooser is built from a converted copy of the singers. The clicked position
                // is then used to index the original list, so both lists must keep the same order.
                final ArtistChooseDialog artistChooseDialog = new ArtistChooseDialog(context,
                        Converter.convertSingerToSimilarArtists(singers));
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
    }

    /**
     * Asks the web side to show the card of the chosen singer. A null singer, or one with a null
     * or empty id, is skipped without a message.
     */
    private static void seeArtist(int position, List<Singer> singers) {
        Singer singer = singers.get(position);
        if (singer == null) return;
        String artistId = singer.id;
        if (artistId == null || artistId.isEmpty()) return;
        CosmosEventSender.getInstance().showCardArtist(artistId);
    }

    /**
     * "sync" reports the personal channel status back through CosmosEventSender. "enable" starts
     * GuideActivity. Any other action is logged and ignored.
     */
    private void doChannelPrivateAction(String data) {
        CosmosData cosmosData = FMApp.getFMApp().getGson()
                .fromJson(data, CosmosData.class);
        if (cosmosData == null || cosmosData.data == null) {
            return;
        }

        String action = cosmosData.data.get("action").getAsString();
        L.d(TAG, "resolveMessage()->channelPrivateAction->action:" + action);
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if (action.equals("sync")) {
            CosmosEventSender.getInstance().sendPersonalMHzStatus();
        } else if (action.equals("enable")) {
            // Uses the stored context to start the activity, so it must be one that can launch
            // activities.
            Intent intent = new Intent(context, GuideActivity.class);
            context.startActivity(intent);
        }


    }

    /**
     * @param data json string.
     */
    private void doUserAction(String data) {
        // Routes by data.type. Recording toggles a favourite, SongList collects a list, Release
        // runs a collect operation and Artist likes an artist. Each one starts a background task.
        UserAction userAction = FMApp.getFMApp().getGson()
                .fromJson(data, UserAction.class);
        if (userAction == null
                || userAction.data == null
                || TextUtils.isEmpty(userAction.data.type)) {
            return;
        }
        switch (userAction.data.type) {
            case "Recording":
                handleUserActionRecording(userAction);
                break;
            case "SongList":
                handleUserActionSongList(userAction);
                break;
            case "Release":
                handleUserActionRelease(userAction);
                break;
            case "Artist":
                handleUserActionArtist(userAction);
                break;
            default:
                break;
        }
    }

    /**
     * Posts the album from fmData on FMBus under "bus_key_album", then records the
     * "AlbumPageShowIntro" statistics event. The event is recorded only when the parse succeeds.
     */
    private void openAlbumInfoFragment(String data) {
        L.d(TAG, "openAlbumInfoFragment()->album:" + data);
        CosmosBaseModel cosmosBaseModel = FMApp.getFMApp().getGson()
                .fromJson(data, CosmosBaseModel.class);
        // When the model or its fmData is missing, the empty branch means nothing is posted or
        // recorded.
        if (cosmosBaseModel == null
                || cosmosBaseModel.data.fmData == null) {

        } else {
            String fmDataStr = cosmosBaseModel.data.fmData.toString();
            AlbumParcelable albumParcelable = FMApp.getFMApp().
                    getGson().fromJson(fmDataStr, AlbumParcelable.class);
            if (albumParcelable == null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable("bus_key_album", albumParcelable);
            FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_SHOW_ALBUM_INFO
                    , bundle));
            StaticsUtils.recordEvent(context, "AlbumPageShowIntro");
        }
    }

    /**
     * Opens the album's comment screen with an address built from the album's id and ssid.
     */
    private void openAlbumCommentFragment(String data) {
        L.d(TAG, "openAlbumCommentFragment()->album:" + data);
        CosmosBaseModel cosmosBaseModel = FMApp.getFMApp().getGson()
                .fromJson(data, CosmosBaseModel.class);
        if (cosmosBaseModel == null
                || cosmosBaseModel.data.fmData == null) {

        } else {
            String fmDataStr = cosmosBaseModel.data.fmData.toString();
            Album album = FMApp.getFMApp().
                    getGson().fromJson(fmDataStr, Album.class);
            if (album != null) {
                UIUtils.startRexxarAlbumCommentActivity(context,
                        getAlbumCommentUrlFromAlbum(album));
            }
        }
    }

    /**
     * Joins id and ssid with the letter g to form one path segment of the reviews address. For
     * example, id "123" and ssid "45" give "123g45". If either is empty, nothing is appended and
     * the segment is left empty.
     */
    private String getAlbumCommentUrlFromAlbum(Album album) {
        if (album == null) {
            return "";
        }
        StringBuffer idSsidBuffer = new StringBuffer();
        String id = album.id;
        String ssid = album.ssid;
        if (TextUtils.isEmpty(id)
                || TextUtils.isEmpty(ssid)) {
        } else {
            idSsidBuffer.append(id);
            idSsidBuffer.append("g");
            idSsidBuffer.append(ssid);
        }
        return "https://douban.fm/album/" + idSsidBuffer + "/reviews";
    }

    /**
     * Only writes a log line. No menu is opened.
     */
    private void openSlideMenu() {
        L.d(TAG, "openSlideMenu()");
    }

    /**
     *
     * @param userAction user-action
     */
    private void handleUserActionArtist(UserAction userAction) {
        // Maps "like" and "unlike" to the two directions of isLikeArtist. Any other action is
        // ignored, and a null action cannot be used in the switch.
        String id = userAction.data.id;
        L.d(TAG, "handleUserActionArtist()->artistId:" + id);

        String action = userAction.data.action;
        switch (action) {
            case "like":
                isLikeArtist(id, true);
                break;
            case "unlike":
                isLikeArtist(id, false);
                break;
            default:
                break;
        }
    }

    /**
     * Skips an empty id. Otherwise it starts an IsLikeArtistTask that carries the stored context.
     */
    private void isLikeArtist(String id, boolean isDoLike) {
        if (TextUtils.isEmpty(id)) return;
        IsLikeArtistTask likeArtistTask =
                new IsLikeArtistTask(context, id, isDoLike);
        likeArtistTask.execute();
    }
    /**
     * fmData is parsed as SongRelateInfo and converted to an OfflineSong, but only its sid reaches
     * the favourite task. Actions other than like and unlike do nothing.
     */
    private void handleUserActionRecording(UserAction userAction) {
        SongRelateInfo songRelateInfo =
                FMApp.getFMApp().getGson().fromJson(userAction.data.fmData,
                        SongRelateInfo.class);
        OfflineSong offlineSong = getSongBySongRelateInfo(songRelateInfo);
        if ("like".equals(userAction.data.action)) {
            doToggleFavTask(true, offlineSong.sid);
        } else if ("unlike".equals(userAction.data.action)) {
            doToggleFavTask(false, offlineSong.sid);
        }
    }

    /**
     * @param isFav true add fav,false remove fav
     * @param sid   sid
     */
    private void doToggleFavTask(boolean isFav, String sid) {
        ToggleFavTask task = new ToggleFavTask(isFav, sid, context);
        task.execute();
    }

    /**
     * Copies each field of SongRelateInfo into a new OfflineSong. partnerSources is read as a
     * field rather than through a getter.
     */
    private OfflineSong getSongBySongRelateInfo(SongRelateInfo songRelateInfo) {
        OfflineSong offlineSong = new OfflineSong();
        offlineSong.sid = songRelateInfo.getSid();
        offlineSong.title = songRelateInfo.getTitle();
        offlineSong.albumtitle = songRelateInfo.getAlbumtitle();
        offlineSong.file_ext = songRelateInfo.getFileExt();
        offlineSong.album = songRelateInfo.getAlbum();
        offlineSong.ssid = songRelateInfo.getSsid();
        offlineSong.status = songRelateInfo.getStatus();
        offlineSong.picture = songRelateInfo.getPicture();
        offlineSong.alertMessage = songRelateInfo.getAlertMsg();
        offlineSong.publicTime = songRelateInfo.getPublicTime();
        offlineSong.singers = songRelateInfo.getSinger();
        offlineSong.sha256 = songRelateInfo.getSha256();
        offlineSong.artist = songRelateInfo.getArtist();
        offlineSong.url = songRelateInfo.getUrl();
        offlineSong.subtype = songRelateInfo.getSubtype();
        offlineSong.length = songRelateInfo.getLength();
        offlineSong.aid = songRelateInfo.getAid();
        offlineSong.kbps = songRelateInfo.getKbps();
        offlineSong.release = songRelateInfo.getRelease();
        //set partnersSource
        offlineSong.partnerSources = songRelateInfo.partnerSources;
        return offlineSong;
    }

    /**
     * Collects or uncollects the song list in fmData. Its id is passed to the task in string form.
     */
    private void handleUserActionSongList(UserAction userAction) {
        SongListDetail songListDetail = FMApp.getFMApp().getGson()
                .fromJson(userAction.data.fmData, SongListDetail.class);
        String songListId = String.valueOf(songListDetail.getId());
        String action = userAction.data.action;
        switch (action) {
            case "like":
                doCollectSongListTasK(songListId, true);
                break;
            case "unlike":
                doCollectSongListTasK(songListId, false);
                break;
            default:
                break;
        }
    }

    /**
     * Skips an empty id. Otherwise it starts a CollectTask, where true collects and false
     * uncollects.
     */
    private void doCollectSongListTasK(String songListId, boolean isLike) {
        if (TextUtils.isEmpty(songListId)) return;
        CollectTask collectTask = new CollectTask(context, songListId, isLike);
        collectTask.execute();
    }

    /**
     * actionId is the id from the message's own data block. It travels with the album id into
     * CollectOperationTask.
     */
    private void doCollectOperationTask(String id, boolean isLike, String actionId) {
        if (TextUtils.isEmpty(id)) return;
        CollectOperationTask collectOperationTask
                = new CollectOperationTask(id, isLike, context, actionId);
        collectOperationTask.execute();
    }

    /**
     * Uses getRealId rather than the album's plain id as the identifier that is collected.
     */
    private void handleUserActionRelease(UserAction userAction) {
        Album album = FMApp.getFMApp()
                .getGson().fromJson(userAction.data.fmData, Album.class);
        String realId = album.getRealId();
        switch (userAction.data.action) {
            case "like":
                doCollectOperationTask(realId, true, userAction.data.id);
                break;
            case "unlike":
                doCollectOperationTask(realId, false, userAction.data.id);
                break;
            default:
                break;
        }
    }

    /**
     * Finds the song the menu is for. For a list source, it searches the list in fmData for the
     * song whose sid equals playId and uses the list id as recordId. For "Recording", fmData is
     * the song itself and recordId is "-1".
     */
    private void openSongMenu(String data) {
        if (TextUtils.isEmpty(data)) return;
        Songs.Song songPlayInfo = null;
        String recordId;

        ActionOpenSongMenu actionOpenSongMenu = FMApp.getFMApp().getGson().
                fromJson(data, ActionOpenSongMenu.class);
        // srcType is compared with equals on its own value, so playInfo and srcType must both be
        // present.
        if (!actionOpenSongMenu.playInfo.srcType.equals("Recording")) {
            CosmosSongList cosmosSongList = FMApp.getFMApp().getGson()
                    .fromJson(actionOpenSongMenu.playInfo.fmData, CosmosSongList.class);
            String playId = actionOpenSongMenu.playInfo.playId;
            recordId = "" + cosmosSongList.getId();
            // Falls back to the first song when no sid matches playId. For example, sids [s1, s2]
            // with playId s9 pick s1.
            int index = 0;
            List<Songs.Song> songs = cosmosSongList.getPlayListSongs();
            int size = songs.size();
            for (int i = 0; i < size; i++) {
                Songs.Song song = songs.get(i);
                if (song.sid.equals(playId)) {
                    index = i;
                    break;
                }
            }
            songPlayInfo = songs.get(index);
        } else {
            Songs.Song song = FMApp.getFMApp().getGson()
                    .fromJson(actionOpenSongMenu.playInfo.fmData, Songs.Song.class);
            songPlayInfo = song;
            recordId = "-1";
        }
        if (songPlayInfo == null) {
            return;
        }
        OfflineSong offlineSong = new OfflineSong(songPlayInfo);
        ShowMoreUtils showMoreUtils = new ShowMoreUtils(context);
        // The menu receives a programme type converted from srcType, together with the recordId
        // chosen above.
        showMoreUtils.showMenu(offlineSong,
                ProgrammeTypeUtils.srcTypeToProgrammeType(actionOpenSongMenu.playInfo.srcType), recordId);
    }


    /**
     * Shows message.msg from the toast model. A missing model or message object shows nothing.
     */
    private void showToast(String data) {
        L.d(TAG, "showToast()");
        CosmosToast cosmosToast = FMApp.getFMApp().getGson()
                .fromJson(data, CosmosToast.class);
        if (cosmosToast == null || cosmosToast.message == null) {
            return;
        }
        Toaster.show(cosmosToast.message.msg);
    }

    /**
     * srcId may be a path-like value. Only its last segment is used as the channel id, so
     * "channel/12" becomes "12". Nothing plays unless both srcId and srcType are non-empty.
     */
    private void playMHz(AudioAction audioAction) {
        String channelId = audioAction.data.srcId;
        String srcType = audioAction.data.srcType;
        if (!TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(srcType)) {
            final Uri uri = Uri.parse(channelId);
            String channel = uri.getLastPathSegment();
            playMHz(channel);
        }
    }

    /**
     * PlayMHzUtils is built with the context current at that moment, and built again whenever
     * resolveMessage has stored a different context since. That context must be a
     * CosmosActivity or the cast throws.
     */
    private void playMHz(String channelId) {
        if (playMHzUtils == null || playMHzContext != context) {
            playMHzUtils = new PlayMHzUtils(context, (CosmosActivity) context);
            playMHzContext = context;
        }
        playMHzUtils.playMhz(channelId);
    }

    /**
     * clazz selects the model used to parse fmData. Each branch fills songs and progInfo, and then
     * the song matching playId is made the start position. ptype starts at 18 and changes to 17
     * only in the song-list branch, when the list has no title of its own.
     */
    private void playSongList(Class clazz, AudioAction audioAction) {
        List<Songs.Song> songs = new ArrayList<>();
        final SimpleProgramme progInfo = new SimpleProgramme();
        int ptype = 18;
        if (audioAction == null
                || audioAction.data == null
                || audioAction.data.fmData == null) {
            return;
        }
        if (SongListDetail.class.equals(clazz)) {

            SongListDetail songListDetail = FMApp.getFMApp().getGson()
                    .fromJson(audioAction.data.fmData, SongListDetail.class);

            if (songListDetail == null) {
                return;
            }

            songListDetail.setSrcId(audioAction.data.srcId);
            songListDetail.setSrcType(audioAction.data.srcType);

            songs = songListDetail.getPlayListSongs();
            progInfo.id = songListDetail.getId();

            // When the list itself has no id, a non-empty playId is used as the programme id.
            // parseInt requires a decimal string, so "42" gives 42.
            if (progInfo.id == 0 && !TextUtils.isEmpty(audioAction.data.playId)) {
                progInfo.id = Integer.parseInt(audioAction.data.playId);
            }

            progInfo.title = songListDetail.getTitle();
            // A list without a title takes its title from the message and also switches ptype.
            if (TextUtils.isEmpty(progInfo.title)) {
                progInfo.title = audioAction.data.title;
                ptype = 17;
            }

            progInfo.cover = songListDetail.getCover();
            progInfo.isCollected = songListDetail.getIsCollected();
        } else if (CosmosAlbum.class.equals(clazz)) {
            CosmosAlbum cosmosAlbum = FMApp.getFMApp().getGson()
                    .fromJson(audioAction.data.fmData, CosmosAlbum.class);

            if (cosmosAlbum == null) {
                return;
            }
            cosmosAlbum.setSrcId(audioAction.data.srcId);
            cosmosAlbum.setSrcType(audioAction.data.srcType);


            songs = cosmosAlbum.getPlayListSongs();
            // The album id must be a decimal string for parseInt.
            progInfo.id = Integer.parseInt(cosmosAlbum.id);
            progInfo.title = cosmosAlbum.title;
            progInfo.cover = cosmosAlbum.cover;
            progInfo.isCollected = cosmosAlbum.collected;
        } else if (CosmosRedHeartSongList.class.equals(clazz)) {

            CosmosRedHeartSongList cosmosRedHeartSongList = FMApp.getFMApp().getGson()
                    .fromJson(audioAction.data.fmData, CosmosRedHeartSongList.class);
            if (cosmosRedHeartSongList == null) {
                return;
            }
            cosmosRedHeartSongList.setSrcId(audioAction.data.srcId);
            cosmosRedHeartSongList.setSrcType(audioAction.data.srcType);
            songs = cosmosRedHeartSongList.getPlayListSongs();
            // Only the title is set for this source. The id, cover and isCollected fields keep the
            // defaults of a new SimpleProgramme.
            progInfo.title = cosmosRedHeartSongList.getPlayListTitle();
        }

        // playId is compared with each song's sid, not with its list position.
        String playId = audioAction.data.playId;

        // Starts at 0, so a missing or unmatched playId starts playback at the first song. For
        // sids [a, b, c] and playId b, the index is 1.
        int songIndex = 0;
        int size = songs.size();
        for (int i = 0; i < size; i++) {
            Songs.Song song = songs.get(i);
            if (song.sid.equals(playId)) {
                songIndex = i;
                break;
            }
        }
        // Replaces the current online playback list with these songs, starting at songIndex. The
        // current time is passed as the switch timestamp.
        FMApp.getFMApp().getPlaybackListManager()
                .switchToOnLineProgramme(
                        MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME,
                        ptype, songs, songIndex, System.currentTimeMillis(),
                        progInfo, null);
    }

    /**
     * Overwrites any earlier value with the source id and type of this request. It expects
     * audioAction.data to be non-null.
     */
    public void setAudioReactionData(AudioAction audioAction) {
        audioReactionData = new AudioReactionData();
        audioReactionData.srcId = audioAction.data.srcId;
        audioReactionData.srcType = audioAction.data.srcType;
    }

    /**
     * Returns null until a first play request has passed shouldPlay.
     */
    public AudioReactionData getAudioReactionData() {
        return audioReactionData;
    }
}
