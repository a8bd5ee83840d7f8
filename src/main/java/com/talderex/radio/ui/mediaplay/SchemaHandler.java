/*
 * Turns deep-link URIs into in-app navigation. getUriType classifies a URI mostly by its first
 * path segment. handleUri switches on that type and passes the second segment to a helper, which
 * parses an id and opens a song list, single song, artist, album or web page, or posts a bus event
 * to show the playing info; most routes also log a push click through sendPushEvent. handleUri
 * stores its Context and camera flag in fields that the helpers read, then drops the context
 * again, so the private helpers only work during a handleUri call. isChannel and getChannelId are
 * separate lookups built on the same classification.
 */
package com.talderex.radio.ui.mediaplay;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.apimodel.SimpleProgramme;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.ProgrammeRecordUtils;
import com.talderex.radio.utils.StaticsUtils;
import com.talderex.radio.utils.UIUtils;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

public class SchemaHandler {
    private String TAG = this.getClass().getName();
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static SchemaHandler schemaHandler;
    /**
     * Set at the start of handleUri and set back to null before it returns; the helpers cast it to
     * Activity when starting screens.
     */
    private Context context;
    /**
     * Chosen by the caller of handleUri; recordWhereUserEnterInProgrammeInfo reads it to pick
     * which common action code is recorded.
     */
    private boolean isCamera;


    /**
     * Type codes returned by getUriType; URI_TYPE_MHZ means a channel link and URI_TYPE_BRIDGE a
     * link carrying a web address to open.
     */
    private final int URI_TYPE_INVALID = -1;
    private final int URI_TYPE_MHZ = 0;
    private final int URI_TYPE_SONG_LIST = 1;
    private final int URI_TYPE_USER_DAILY = 2;
    private final int URI_TYPE_USER_SHARE = 3;
    private final int URI_TYPE_SINGLE_SONG = 4;
    private final int URI_TYPE_ARTIST = 5;
    private final int URI_TYPE_ALBUM = 6;
    private final int URI_TYPE_BRIDGE = 7;
    private final int URI_TYPE_PLAYING_INFO = 8;

    public static SchemaHandler getInstance() {
        if (schemaHandler == null) {
            schemaHandler = new SchemaHandler();
        }
        return schemaHandler;
    }

    private SchemaHandler() {
    }

    /**
     * True for /channel/... paths and for path-less URIs whose text contains "cid".
     */
    public boolean isChannel(Uri uri) {
        return uri != null && getUriType(uri) == URI_TYPE_MHZ;
    }

    /**
     * Returns the empty string unless the URI is a channel. A URI whose text contains "channel"
     * yields its last segment, so /channel/42 gives "42"; otherwise the "cid" query parameter is
     * read.
     */
    public String getChannelId(Uri uri) {
        String channelId = "";
        if (isChannel(uri)) {
            if (uri.toString().contains("channel")) {
                channelId = uri.getLastPathSegment();
            } else if (uri.toString().contains("cid")) {
                channelId = uri.getQueryParameter("cid");
            }
        }
        return channelId;
    }

    /**
     * Matches only /programme/user_daily or /songlist/user_daily, the same test getUriType uses
     * for URI_TYPE_USER_DAILY.
     */
    public boolean isUserDaily(Uri uri) {
        if (uri == null) {
            return false;
        }

        List<String> paths = uri.getPathSegments();
        if (paths == null || paths.size() < 2) {
            return false;
        }

        String prePath = paths.get(0);
        String curPath = paths.get(1);
        if (!prePath.isEmpty() && (prePath.equals("programme") || prePath.equals("songlist")) &&
                (curPath != null && !curPath.isEmpty() && curPath.equals("user_daily"))) {
            return true;
        }

        return false;
    }

    /**
     * Null gives invalid; with no path segments, any "cid" in the URI text marks a channel.
     */
    private int getUriType(Uri uri) {
        if (uri == null) {
            return URI_TYPE_INVALID;
        }
        List<String> paths = uri.getPathSegments();
        if (paths == null || paths.isEmpty()) {
            if (uri.toString().contains("cid")) {
                return URI_TYPE_MHZ;
            }

            return URI_TYPE_INVALID;
        }
        String prePath = paths.get(0);
        if (prePath.isEmpty()) {
            return URI_TYPE_INVALID;
        } else if ((prePath.equals("programme") || prePath.equals("songlist")) && paths.size() >= 2) {
            String curPath = paths.get(1);
            if (curPath == null || curPath.isEmpty()) {
                // An empty second segment still counts as a plain song list.
                return URI_TYPE_SONG_LIST;
            } else if(curPath.equals("user_daily")) {
                // /songlist/user_daily
                return URI_TYPE_USER_DAILY;
            } else if(curPath.equals("user_share")) {
                // /songlist/user_share/:ssid
                return URI_TYPE_USER_SHARE;
            } else {
                // /programme/:id
                return URI_TYPE_SONG_LIST;
            }
        } else if (prePath.equals("channel")) {
            // /channel/:id
            return URI_TYPE_MHZ;
        } else if (prePath.equals("artist")) {
            // /artist/:ssid
            return URI_TYPE_ARTIST;
        } else if (prePath.equals("song")) {
            // /song/:sssid
            return URI_TYPE_SINGLE_SONG;
        } else if (prePath.equals("album")) {
            // /album/:ssid
            return URI_TYPE_ALBUM;
        } else if (prePath.equals("doubanmusic")) {
            // The web address to open is read later from the "uri" query parameter.
            return URI_TYPE_BRIDGE;
        } else if (prePath.equals("playing_info")) {
            return URI_TYPE_PLAYING_INFO;
        }
        return URI_TYPE_INVALID;
    }

    /**
     * URIs with fewer than two path segments are ignored, so a path-less cid link is never routed
     * here. The second segment becomes the content, so /artist/123 passes "123". Channel and
     * invalid types match no case and do nothing.
     */
    public void handleUri(Context context, Uri uri, boolean isCamera) {
        this.context = context;
        this.isCamera = isCamera;
        List<String> paths = uri.getPathSegments();
        if(paths == null || paths.size()<2){
            // Clears the context on the early exit too, so the shared instance keeps no reference
            // to the caller's context.
            this.context = null;
            return;
        }

        int uriType = getUriType(uri);
        String content = paths.get(1);
        switch (uriType) {
            case URI_TYPE_SONG_LIST:
            case URI_TYPE_USER_DAILY:
            case URI_TYPE_USER_SHARE: {
                intentToSongListActivity(content, uri, uriType);
                break;
            }
            case URI_TYPE_SINGLE_SONG: {
                intentToSingleSongActivity(content);
                // Push type codes used across this class: 0 or 1 for song lists, 3 song, 4 artist,
                // 5 album, 6 web page.
                sendPushEvent(3, content);
                break;
            }
            case URI_TYPE_ARTIST: {
                intentToArtistActivity(content);
                sendPushEvent(4, content);
                break;
            }
            case URI_TYPE_ALBUM: {
                intentToAlbumActivity(content);
                sendPushEvent(5, content);
                break;
            }
            case URI_TYPE_BRIDGE: {
                intentToWebActivity(uri);
                break;
            }
            case URI_TYPE_PLAYING_INFO: {
                openPlayDetail();
                break;
            }
        }
        this.context = null;
    }

    private void openPlayDetail() {
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_OPEN_PLAYING_INFO));
    }

    /**
     * Records a "push_content_click" analytics event with the given type code and id. It uses the
     * application object rather than the stored context, so it also works outside handleUri.
     */
    public void sendPushEvent(int pushType, String pushId) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", pushType);
        jsonObject.addProperty("id", pushId);
        StaticsUtils.recordEvent(FMApp.getFMApp(), "push_content_click", jsonObject);
    }

    /**
     * The segment holds two ids joined by the letter "g": "12g34" opens album id "12" with song id
     * "34". Text after a "?" in the second piece is cut off, pieces beyond the second are ignored,
     * and a segment with no "g" opens nothing.
     */
    private void intentToSingleSongActivity(String songPath) {
        if (!songPath.isEmpty()) {
            List<String> songInfosList = Arrays.asList(songPath.split("g"));
            if (songInfosList.isEmpty() || songInfosList.size() < 2) {
                return;
            }
            String simpleAlbumId = songInfosList.get(0);
            String sid = songInfosList.get(1);
            if (sid.contains("?")) {
                List<String> ssidList = Arrays.asList(sid.split("\\?"));
                sid = ssidList.get(0);
            }
            LogUtils.e(TAG, "intentToSingleSongActivity()-> sid:" + simpleAlbumId + " ssid:->" + sid);
            UIUtils.startSingleSongActivity((Activity) context, simpleAlbumId, sid, 3);
        }
    }

    /**
     * Opens the page given by the "uri" query parameter and logs push type 6; a missing or empty
     * parameter opens nothing and records no event.
     */
    private void intentToWebActivity(Uri uri) {
        if (uri == null) {
            return;
        }

        String webUrl = uri.getQueryParameter("uri");
        if (TextUtils.isEmpty(webUrl)) {
            return;
        }
        LogUtils.e(TAG, "intentToWebActivity()-> webUrl:" + webUrl);
        UIUtils.startWebViewActivity(context, webUrl);
        sendPushEvent(6, webUrl);
    }

    /**
     * Splits at the first "g": "77g900" gives album id "77" and song id "900"; without a "g"
     * nothing opens.
     */
    private void intentToAlbumActivity(String data) {
        if (!data.isEmpty()) {
            LogUtils.e(TAG, "intentToAlbumActivity()-> albumId:" + data);
            String albumId, sid;
            if (TextUtils.isEmpty(data)) {
                return;
            }
            int index = data.indexOf("g");
            if (index < 0) {
                return;
            }
            albumId = data.substring(0, index);
            sid = data.substring(index+1);
            UIUtils.startAlbumActivity((Activity) context, albumId, sid, 6);
        }
    }

    /**
     * Anything from the first "?" on is dropped before the artist id is used.
     */
    private void intentToArtistActivity(String path) {
        if (!path.isEmpty()) {
            String ssid = path;
            if (ssid.contains("?")) {
                List<String> ssidList = Arrays.asList(ssid.split("\\?"));
                ssid = ssidList.get(0);
            }
            LogUtils.e(TAG, "intentToArtistActivity()-> artistId:" + ssid);
            UIUtils.startArtistActivity((Activity) context, false, ssid, 6);
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for text outside the int
     * range, so both give false; this lets a missing "type" query parameter fall back to 0.
     */
    private boolean isNumber(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Plain song lists need a numeric id, so /programme/abc opens nothing. Daily and shared lists
     * use id -1 and a localized title. For a plain list the "type" query parameter sets the
     * programme type, and type 6 logs push type 1 while any other value logs 0.
     */
    private void intentToSongListActivity(String path, Uri uri, int type) {
        if (!path.isEmpty()) {
            String songListId = path;
            if (songListId.contains("?")) {
                List<String> songListList = Arrays.asList(songListId.split("\\?"));
                songListId = songListList.get(0);
            }
            if (type == URI_TYPE_SONG_LIST && !isNumber(songListId)) {
                return;
            }
            // Runs before the permission check, so a daily-list entry is recorded even when the
            // screen is then not opened.
            recordWhereUserEnterInProgrammeInfo(songListId, uri, type);
            SimpleProgramme programme = new SimpleProgramme();

            int startType;
            switch (type) {
                case URI_TYPE_SONG_LIST: {
                    startType = MediaPlaybackService.PLAYBACKLIST_TYPE_PROGRAMME;
                    programme.id = Integer.parseInt(songListId);
                    programme.title = "";
                    String song_type = uri.getQueryParameter("type");
                    programme.type = isNumber(song_type) ? Integer.parseInt(song_type) : 0;

                    //re push event
                    if (programme.type == 6) {
                        sendPushEvent(1, songListId);
                    } else {
                        sendPushEvent(0, songListId);
                    }
                    break;
                }
                case URI_TYPE_USER_DAILY: {
                    startType = MediaPlaybackService.PLAYBACKLIST_TYPE_USER_DAILY;
                    programme.id = -1;
                    programme.title = context.getString(R.string.programme_detail_user_daily);
                    break;
                }
                case URI_TYPE_USER_SHARE: {
                    startType = MediaPlaybackService.PLAYBACKLIST_TYPE_SHARE;
                    programme.id = -1;
                    programme.title = context.getString(R.string.programme_detail_share);
                    break;
                }
                default:
                    startType = -1;
                    break;
            }
            LogUtils.d(TAG, "intentToSongListActivity()-> songListId:" + songListId);

            //check user permission before open user_daily songlist
            if (type == URI_TYPE_USER_DAILY &&
                    FMApp.getFMApp().getAccountManager().getGuideStateValue() == 1) {
                LogUtils.d(TAG, "intentToSongListActivity()-> user did NOT open PERSONAL_MHZ,so has not permission to open user-daily songlist");
            } else {
                UIUtils.startProgrammeInfo((Activity) context, false, false, startType, programme, 4);
            }
        }
    }

    /**
     * With a non-empty id and a URI, records a web action with the URI text and a per-type code
     * (13 plain, 15 daily, 14 shared). Otherwise it records a common action whose code depends on
     * isCamera, and some types are only logged.
     */
    private void recordWhereUserEnterInProgrammeInfo(String songListId, Uri uri, int type) {
        if (!songListId.isEmpty() && uri != null) {
            switch (type) {
                case URI_TYPE_SONG_LIST: {
                    // intentToSongListActivity has already checked that a plain list id is
                    // numeric, so parseInt succeeds here.
                    ProgrammeRecordUtils.recordUserActionWeb(
                            Integer.parseInt(songListId), uri.toString(),
                            13);
                    break;
                }
                case URI_TYPE_USER_DAILY: {
                    ProgrammeRecordUtils.recordUserActionWeb(
                            -1, uri.toString(),
                            15);
                    break;
                }
                case URI_TYPE_USER_SHARE: {
                    ProgrammeRecordUtils.recordUserActionWeb(
                            -1, uri.toString(),
                            14);
                    break;
                }
            }
        } else {
            if (isCamera) {
                switch (type) {
                    case URI_TYPE_SONG_LIST: {
                        ProgrammeRecordUtils.recordUserActionCommon(
                                Integer.parseInt(songListId), 5);
                        break;
                    }
                    case URI_TYPE_USER_DAILY: {
                        ProgrammeRecordUtils.recordUserActionCommon(
                                -1, 9);
                        break;
                    }
                    case URI_TYPE_USER_SHARE: {
                        ProgrammeRecordUtils.recordUserActionCommon(
                                -1, 12);

                        break;
                    }
                }
            } else {
                switch (type) {
                    case URI_TYPE_SONG_LIST: {
                        LogUtils.e(TAG, "NO_NEED_TYPE_COMMON");
                        break;
                    }
                    case URI_TYPE_USER_DAILY: {
                        ProgrammeRecordUtils.recordUserActionCommon(
                                -1, 6);
                        break;
                    }
                    case URI_TYPE_USER_SHARE: {
                        LogUtils.e(TAG, "NO_NEED_TYPE_USER_SHARE");
                        break;
                    }
                }
            }
        }
    }
}
