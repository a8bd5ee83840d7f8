/*
 * Builds the radio's API requests from a common base. params() adds the client and version, url()
 * joins the current host and path with the scheme setHost chose, and the get, post, put and delete
 * helpers pass both to the Api, which returns the reply body as a string. Replies are read into
 * the model classes with the Api's Gson. Status replies are reduced by result() to their integer
 * "r" field, which the boolean methods compare with 0. Sign-in and sign-out hand session handling
 * to the Api. setHost runs in the constructor, so the scheme and host are set before any request.
 */
package com.talderex.radio.api;

import android.content.Context;

import com.talderex.api.Api;
import com.talderex.api.ApiError;
import com.talderex.api.http.HttpRequest;
import com.talderex.api.http.RequestParams;
import com.talderex.api.scope.FeedbackApi;
import com.talderex.model.Session;
import com.talderex.radio.apimodel.APPTextConfiguration;
import com.talderex.radio.apimodel.AudioPatch;
import com.talderex.radio.apimodel.BanSongs;
import com.talderex.radio.apimodel.ChannelInfos;
import com.talderex.radio.apimodel.ChannelList;
import com.talderex.radio.apimodel.Channels;
import com.talderex.radio.apimodel.FmAds;
import com.talderex.radio.apimodel.ImageInfo;
import com.talderex.radio.apimodel.ImportSongListResponse;
import com.talderex.radio.apimodel.Lyric;
import com.talderex.radio.apimodel.NetworkCheckConfig;
import com.talderex.radio.apimodel.PlayHistory;
import com.talderex.radio.apimodel.PlayLog;
import com.talderex.radio.apimodel.Programme;
import com.talderex.radio.apimodel.ProgrammeCreations;
import com.talderex.radio.apimodel.QQMusicResponse;
import com.talderex.radio.apimodel.RecordSongs;
import com.talderex.radio.apimodel.RedHeartBasics;
import com.talderex.radio.apimodel.RedHeartSongs;
import com.talderex.radio.apimodel.ResponseSongGrade;
import com.talderex.radio.apimodel.SearchProgrammes;
import com.talderex.radio.apimodel.SimpleProgrammes;
import com.talderex.radio.apimodel.SimpleProgrammesAndAlbums;
import com.talderex.radio.apimodel.SongDetail;
import com.talderex.radio.apimodel.Songs;
import com.talderex.radio.apimodel.User;
import com.talderex.radio.apimodel.album.Album;
import com.talderex.radio.apimodel.album.Albums;
import com.talderex.radio.apimodel.artist.AlbumAndSongList;
import com.talderex.radio.apimodel.artist.Artist;
import com.talderex.radio.apimodel.artist.ArtistIntro;
import com.talderex.radio.apimodel.search.album.SearchAlbum;
import com.talderex.radio.apimodel.search.artist.GuessArtist;
import com.talderex.radio.apimodel.search.artist.SearchArtist;
import com.talderex.radio.apimodel.search.singlesong.SearchSingleSong;
import com.talderex.radio.apimodel.song.AddSongsResult;
import com.talderex.radio.apimodel.song.SongRelateInfo;
import com.talderex.radio.apimodel.userlikedartist.UserLikedArtist;
import com.talderex.radio.newview.model.ChannelPageEntity;
import com.talderex.radio.newview.model.EditorDetailEntity;
import com.talderex.radio.newview.model.ListPageEntity;
import com.talderex.radio.newview.model.MessageListEntity;
import com.talderex.radio.newview.model.RecommendBannerEntity;
import com.talderex.radio.newview.model.RecommendProgrammeEntity;
import com.talderex.radio.newview.model.SongListCategoryEntity;
import com.talderex.radio.newview.model.SongListTag;
import com.talderex.radio.newview.model.SongListTagEntity;
import com.talderex.radio.newview.model.TimeLineEditorListEntity;
import com.talderex.radio.newview.model.TimeLineMonthEntity;
import com.talderex.radio.newview.model.UserSongListEntity;
import com.talderex.radio.wxapi.WXResponseToken;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import static com.talderex.radio.api.FMApiPaths.*;

/**
 * The client of the radio's HTTP API, over {@link Api} (which adds the api key, the udid and the
 * user's token). The paths, what each sends and what it gets back are listed in
 * {@link FMApiPaths}. Every call throws {@link ApiError} when the server answers with an error
 * status, and IOException when it can't be reached.
 *
 * <p>The host is a setting: the system property {@value #PROP_HOST} ("host[:port][/prefix]",
 * optionally led by "http://" or "https://"; https is the default) points every instance at it,
 * the token URL of the {@link Api} included. With {@value #PROP_TRUST_ALL} set to true the
 * client accepts the host's certificate whatever it is (for a local server with a certificate of
 * its own). Without the property the host is the one the {@link Api} has (its own, or the debug
 * host of the settings). {@link #setHost} changes it while the app runs.
 */
public class FMApi {

    /**
     * The property is read only in the constructor. Setting it later changes nothing until setHost
     * is called with the new value.
     */
    public static final String PROP_HOST = "radio.api.host";
    public static final String PROP_TRUST_ALL = "radio.api.trustall";

    /** The name this app sends as its source and app name. */
    private static final String APP_NAME = "radio_android";
    private static final String OPENID_TYPE_WECHAT = "105";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    /** The number of this app for the feedback service. */
    private static final int FEEDBACK_APP = 31;

    private final Api mApi;
    private final String mClient;
    private final String mVersion;
    private boolean mHttps = true;

    public FMApi(Api api, String client, String version) {
        mApi = api;
        mClient = client;
        mVersion = version;
        String host = System.getProperty(PROP_HOST);
        // A missing or empty property falls back to the host the Api already has.
        if (host == null || host.isEmpty()) {
            host = api.getApiHost();
        }
        setHost(host);
        if (Boolean.parseBoolean(System.getProperty(PROP_TRUST_ALL))) {
            api.setOnConfigHttpRequest(new Api.OnConfigHttpRequest() {
                @Override
                public void config(HttpRequest request) {
                }

                @Override
                public boolean trustAll(HttpRequest request) {
                    return true;
                }
            });
        }
    }

    /**
     * Points this client (and its Api, the token URL too) at the host: "host[:port][/prefix]",
     * optionally led by "http://" or "https://".
     */
    public void setHost(String host) {
        boolean https = true;
        if (host.startsWith("http://")) {
            https = false;
            host = host.substring("http://".length());
        } else if (host.startsWith("https://")) {
            host = host.substring("https://".length());
        }
        mHttps = https;
        // The Api's host is replaced first, then the token URL is rebuilt from the same host and
        // scheme, so token requests follow the host change.
        mApi.setApiHost(host);
        mApi.setOAuth2Url(mApi.url(host, TOKEN, https));
    }

    public Api getApi() {
        return mApi;
    }

    public String getClient() {
        return mClient;
    }

    /**
     * The signed-in user's access token; null without a session.
     */
    public String getAccessToken() {
        Session session = mApi.getSession();
        // Without a session this returns null rather than failing.
        return session == null ? null : session.accessToken;
    }

    // ---------------------------------------------------------------- requests

    private String url(String path) {
        // The host is read from the Api on each request rather than kept here, so a setHost call
        // takes effect on the next request.
        return mApi.url(mApi.getApiHost(), path, mHttps);
    }

    private RequestParams params() {
        // Most requests start from these two values. requestWXToken builds bare params instead,
        // and the sign-ins delegated to the Api don't use them.
        RequestParams p = new RequestParams();
        p.put("client", mClient);
        p.put("version", mVersion);
        return p;
    }

    private String get(String path, RequestParams p) throws ApiError, IOException {
        return mApi.get(url(path), p);
    }

    private String post(String path, RequestParams p) throws ApiError, IOException {
        return mApi.post(url(path), p, true);
    }

    private String put(String path, RequestParams p) throws ApiError, IOException {
        // put and delete also send the apikey as a request parameter, which get and post don't add
        // here.
        p.put("apikey", mApi.getApikey());
        return mApi.put(url(path), p);
    }

    private String delete(String path, RequestParams p) throws ApiError, IOException {
        p.put("apikey", mApi.getApikey());
        return mApi.delete(url(path), p, mApi.getSession() != null);
    }

    private <T> T parse(String json, Class<T> type) {
        // The Class form reads plain model types. The Type form below takes TypeToken types for
        // generic lists, whose element type a Class can't carry.
        return mApi.getGson().fromJson(json, type);
    }

    private <T> T parse(String json, Type type) {
        return mApi.getGson().fromJson(json, type);
    }

    /**
     * The "r" of a status reply; -1 when the reply has none.
     */
    private int result(String json) {
        // For example, {"r":0} gives 0 and {"r":3} gives 3, while {}, {"r":null} or a body Gson
        // reads as null give -1. An "r" that is not a number makes getAsInt throw.
        JsonObject o = parse(json, JsonObject.class);
        JsonElement r = o == null ? null : o.get(FIELD_RESULT);
        return r == null || r.isJsonNull() ? -1 : r.getAsInt();
    }

    private static RequestParams page(RequestParams p, int start, int limit) {
        // Both values go in as decimal strings. The same params object is returned so the call can
        // sit directly inside get(...).
        p.put("start", String.valueOf(start));
        p.put("limit", String.valueOf(limit));
        return p;
    }

    // ---------------------------------------------------------------- account

    /**
     * Signs in with name and password; the session is set on the Api for the calls that follow.
     */
    public Session login(String name, String password) throws ApiError, IOException {
        return mApi.login(name, password, true);
    }

    /**
     * Signs in with the code the web sign-up handed back.
     */
    public Session loginWithCode(String loginCode) throws ApiError, IOException {
        return mApi.loginWithCode(loginCode, true);
    }

    public Session loginWithQQ(String openId, String token) throws ApiError, IOException {
        // The three openid sign-ins share one Api.login call. They differ only in the openid type
        // and the app id or key, and each sends APP_NAME as the source.
        return mApi.login(openId, APP_NAME, Api.OPENID_TYPE_QQ, QQ_APP_ID, token, true);
    }

    public Session loginWithSina(String uid, String token) throws ApiError, IOException {
        return mApi.login(uid, APP_NAME, Api.OPENID_TYPE_SINA, WEIBO_APP_KEY, token, true);
    }

    public Session loginWithWeChat(String openId, String token) throws ApiError, IOException {
        return mApi.login(openId, APP_NAME, OPENID_TYPE_WECHAT, WECHAT_APP_ID, token, true);
    }

    /**
     * Trades the code of the chat app's sign-in for its access token and the user's openid.
     */
    public WXResponseToken requestWXToken(Context context, String appId, String secret, String code,
            String grantType) throws ApiError, IOException {
        // Starts from a bare RequestParams, so this request carries only the four values the
        // caller passes, without client or version.
        RequestParams p = new RequestParams();
        p.put("appid", appId);
        p.put("secret", secret);
        p.put("code", code);
        p.put("grant_type", grantType);
        return parse(get(WX_TOKEN, p), WXResponseToken.class);
    }

    /**
     * Renews the token with the refresh token; the new session is set on the Api. Null when
     * there is no session to renew.
     */
    public Session reLogin() throws ApiError, IOException {
        return mApi.relogin(true);
    }

    /**
     * Ends the session on the server (when there is one), then drops it here.
     */
    public void logout() throws ApiError, IOException {
        // The server is told only when a session exists. The local session is dropped after the
        // post, so an exception from the post leaves it in place.
        if (mApi.getSession() != null) {
            post(LOGOUT, params());
        }
        mApi.logout();
    }

    /**
     * The signed-in user, or the anonymous user of this device.
     */
    public User getUserInfo() throws ApiError, IOException {
        return parse(get(USER_INFO, params()), User.class);
    }

    public User updateUserInfo(String name) throws ApiError, IOException {
        RequestParams p = params();
        p.put("name", name);
        // Sent with put, so the apikey goes along; the reply is read as the updated user.
        return parse(put(USER_INFO_UPDATE, p), User.class);
    }

    public User uploadAvatar(File image) throws ApiError, IOException {
        RequestParams p = params();
        p.put("image", image);
        return parse(post(USER_AVATAR, p), User.class);
    }

    public boolean canShareToDouban() throws ApiError, IOException {
        JsonObject o = parse(get(CAN_SHARE, params()), JsonObject.class);
        // A null body, a missing field and a null field all give false.
        JsonElement e = o == null ? null : o.get(FIELD_CAN_SHARE);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    /**
     * @return the server's result, 0 when pro is enabled
     */
    public int enablePro(String udid, String model, String market) throws ApiError, IOException {
        RequestParams p = params();
        p.put("udid", udid);
        p.put("model", model);
        p.put("market", market);
        // The raw result is returned, so a reply with no "r" gives -1 rather than an exception.
        return result(post(ENABLE_PRO, p));
    }

    public void bindEmail(String email, String password) throws ApiError, IOException {
        RequestParams p = params();
        p.put("email", email);
        p.put("password", password);
        post(BIND_EMAIL, p);
    }

    /**
     * Moves the anonymous user's data to the signed-in user. True when the server reports
     * success.
     */
    public boolean mergeAnonymous() throws ApiError, IOException {
        // This sends the same request as transferAnonymous, but the result becomes a boolean, so a
        // reply without "r" counts as failure.
        return result(post(ANONYMOUS_MERGE, params())) == 0;
    }

    /**
     * The older form of {@link #mergeAnonymous()}: the server's result, 0 on success.
     */
    public int transferAnonymous() throws ApiError, IOException {
        return result(post(ANONYMOUS_MERGE, params()));
    }

    public boolean deleteAnonymous() throws ApiError, IOException {
        return result(post(ANONYMOUS_DELETE, params())) == 0;
    }

    public Boolean registerDevice(String uuid, String deviceName, String appVersion) throws ApiError, IOException {
        RequestParams p = params();
        p.put("uuid", uuid);
        p.put("device_name", deviceName);
        p.put("app_version", appVersion);
        // The Boolean return is boxed but never null, since it is the result of a comparison; the
        // same holds for the other Boolean methods.
        return result(post(DEVICE_REGISTER, p)) == 0;
    }

    public Boolean unregisterDevice(String deviceId) throws ApiError, IOException {
        RequestParams p = params();
        p.put("device_id", deviceId);
        return result(post(DEVICE_UNREGISTER, p)) == 0;
    }

    public void uploadMiPushRegId(Context context, String regId) throws ApiError, IOException {
        RequestParams p = params();
        p.put("reg_id", regId);
        post(MIPUSH_REG_ID, p);
    }

    public QQMusicResponse uploadQQMusicInfo(String openId, String accessToken, String expireTime,
            String greenVipInfo, String accountInfo) throws ApiError, IOException {
        RequestParams p = params();
        p.put("open_id", openId);
        p.put("access_token", accessToken);
        p.put("expire_time", expireTime);
        p.put("green_vip_info", greenVipInfo);
        p.put("account_info", accountInfo);
        return parse(post(QQMUSIC_INFO, p), QQMusicResponse.class);
    }

    public void feedback(Context context, String userId, String contact, String content, String client)
            throws ApiError, IOException {
        // The request is made by a FeedbackApi built on this client's Api. It sends the caller's
        // client string rather than mClient, with FEEDBACK_APP as the app number.
        new FeedbackApi(mApi).feedback(userId, contact, content, FEEDBACK_APP, client);
    }

    // ---------------------------------------------------------------- playing

    /**
     * The next songs of a channel. type is the report of what happened to the current song (sid)
     * after pt seconds; pb is the bit rate it played at.
     */
    public Songs getPlaylist(String type, String sid, int channel, float pt, int pb, int kbps,
            String formats, String start, String partnerSource) throws ApiError, IOException {
        // The newer form adds partner_source and this app's own name on top of the shared playlist
        // fields.
        RequestParams p = playlistParams(type, sid, channel, pt, pb, kbps, formats, start);
        p.put("partner_source", partnerSource);
        p.put("app_name", APP_NAME);
        return parse(get(PLAYLIST, p), Songs.class);
    }

    /**
     * The form of the older player, which names its app and version and reads the songs into its
     * own model.
     */
    public com.talderex.fm.model.Songs getPlaylist(String type, String sid, int channel, float pt, int pb, int kbps,
            String formats, String start, String appName, String version) throws ApiError, IOException {
        // The older form takes the app name and version from its caller and reads the reply into
        // the older player's Songs model.
        RequestParams p = playlistParams(type, sid, channel, pt, pb, kbps, formats, start);
        p.put("app_name", appName);
        p.put("version", version);
        return parse(get(PLAYLIST, p), com.talderex.fm.model.Songs.class);
    }

    private RequestParams playlistParams(String type, String sid, int channel, float pt, int pb, int kbps,
            String formats, String start) {
        RequestParams p = params();
        p.put("type", type);
        p.put("sid", sid);
        p.put("channel", String.valueOf(channel));
        // The float goes through String.valueOf, so 12.5f is sent as "12.5" and 30f as "30.0".
        p.put("pt", String.valueOf(pt));
        p.put("pb", String.valueOf(pb));
        p.put("kbps", String.valueOf(kbps));
        p.put("formats", formats);
        p.put("start", start);
        return p;
    }

    /**
     * Reports that a song was played to its end.
     */
    public void reportPlayed(String sid, int channel, float pt, int pb, int kbps, String appName, String version)
            throws ApiError, IOException {
        // These are the same fields as the playlist request without type, formats and start, sent
        // with post; the reply is not read.
        RequestParams p = params();
        p.put("sid", sid);
        p.put("channel", String.valueOf(channel));
        p.put("pt", String.valueOf(pt));
        p.put("pb", String.valueOf(pb));
        p.put("kbps", String.valueOf(kbps));
        p.put("app_name", appName);
        p.put("version", version);
        post(PLAYED, p);
    }

    /**
     * Songs of a channel to keep offline, leaving out those already kept (sids, comma-separated).
     */
    public Songs getOfflinePlaylist(int channel, int kbps, String sids, int count) throws ApiError, IOException {
        RequestParams p = params();
        p.put("channel", String.valueOf(channel));
        p.put("kbps", String.valueOf(kbps));
        // The sids string is passed on as given, so the caller builds the comma-separated list.
        p.put("sids", sids);
        p.put("count", String.valueOf(count));
        p.put("app_name", APP_NAME);
        return parse(get(OFFLINE_PLAYLIST, p), Songs.class);
    }

    /**
     * The form of the older player, which names its app and version and reads the songs into its
     * own model.
     */
    public com.talderex.fm.model.Songs getOfflinePlaylist(int channel, int kbps, String appName, String version)
            throws ApiError, IOException {
        // The older form sends neither sids nor count, only channel, bit rate, app name and
        // version.
        RequestParams p = params();
        p.put("channel", String.valueOf(channel));
        p.put("kbps", String.valueOf(kbps));
        p.put("app_name", appName);
        p.put("version", version);
        return parse(get(OFFLINE_PLAYLIST, p), com.talderex.fm.model.Songs.class);
    }

    public void uploadPlayRecords(String records) throws ApiError, IOException {
        RequestParams p = params();
        p.put("records", records);
        post(PLAY_RECORDS, p);
    }

    public Boolean sendActionLog(List<PlayLog> logs, String apiKey) throws ApiError, IOException {
        RequestParams p = params();
        // The whole list is turned into one JSON string with the Api's Gson and sent as a single
        // "logs" value, along with the caller's apikey.
        p.put("logs", mApi.getGson().toJson(logs));
        p.put("apikey", apiKey);
        return result(post(ACTION_LOG, p)) == 0;
    }

    public Boolean sendPlayLog(List<PlayLog> logs, String apiKey) throws ApiError, IOException {
        RequestParams p = params();
        p.put("logs", mApi.getGson().toJson(logs));
        p.put("apikey", apiKey);
        return result(post(PLAY_LOG, p)) == 0;
    }

    /**
     * Reports a song that failed to play: what failed (kind), why, and the app's environment.
     */
    public Boolean sendAudioErrorReport(String sid, String kind, String reason, String env) throws ApiError, IOException {
        RequestParams p = params();
        p.put("sid", sid);
        p.put("kind", kind);
        p.put("reason", reason);
        p.put("env", env);
        return result(post(AUDIO_ERROR, p)) == 0;
    }

    /**
     * The radio's songs that match local songs.
     *
     * @param songs the local songs as a JSON array
     */
    public List<Songs.Song> getMatchSongs(String songs) throws ApiError, IOException {
        RequestParams p = params();
        p.put("songs", songs);
        // The anonymous TypeToken subclass captures List<Songs.Song>, so Gson knows the element
        // type of the reply array.
        return parse(post(MATCH_SONGS, p), new TypeToken<List<Songs.Song>>() {
        }.getType());
    }

    public Songs.Song getSongById(String sid) throws ApiError, IOException {
        return parse(get(withId(SONG, sid), params()), Songs.Song.class);
    }

    public String getSongUrl(String sid, String ssid, int kbps) throws ApiError, IOException {
        RequestParams p = params();
        p.put("kbps", String.valueOf(kbps));
        // The song is addressed by sid, "g" and ssid joined into one id; for example, sid "123"
        // and ssid "45" give "123g45". A reply without a url, or with a null one, gives null.
        JsonObject o = parse(get(withId(SONG_URL, sid + "g" + ssid), p), JsonObject.class);
        JsonElement e = o == null ? null : o.get(FIELD_URL);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public SongDetail getSongDetail(String sid) throws ApiError, IOException {
        return parse(get(withId(SONG_DETAIL, sid), params()), SongDetail.class);
    }

    /**
     * @param id the song's sid, "g", and its ssid
     */
    public SongRelateInfo getSongRelateInfo(String id) throws ApiError, IOException {
        return parse(get(withId(SONG_RELATED, id), params()), SongRelateInfo.class);
    }

    /**
     * @param id the song's sid, "g", and its ssid
     */
    public ResponseSongGrade postSongGrade(String id, String grade) throws ApiError, IOException {
        RequestParams p = params();
        p.put("grade", grade);
        return parse(post(withId(SONG_GRADE, id), p), ResponseSongGrade.class);
    }

    public Boolean likeSong(String sid) throws ApiError, IOException {
        // Like and unlike compare "r" with 0, while unBanSong below ignores the reply.
        return result(post(withId(SONG_LIKE, sid), params())) == 0;
    }

    public Boolean unLikeSong(String sid) throws ApiError, IOException {
        return result(post(withId(SONG_UNLIKE, sid), params())) == 0;
    }

    public void unBanSong(String sid) throws ApiError, IOException {
        post(withId(SONG_UNBAN, sid), params());
    }

    public Lyric getLyric(String sid, String ssid) throws ApiError, IOException {
        RequestParams p = params();
        p.put("sid", sid);
        p.put("ssid", ssid);
        return parse(get(LYRIC, p), Lyric.class);
    }

    public BanSongs getBanSongs(int start, int limit, int kbps) throws ApiError, IOException {
        // The paging fields go in first, then the bit rate, all on one params object.
        RequestParams p = page(params(), start, limit);
        p.put("kbps", String.valueOf(kbps));
        return parse(get(BANNED_SONGS, p), BanSongs.class);
    }

    public RedHeartBasics getRedHeartSongIds() throws ApiError, IOException {
        return parse(get(RED_HEART_IDS, params()), RedHeartBasics.class);
    }

    /**
     * @param sids comma-separated song ids
     */
    public RedHeartSongs getRedHeartSongByIds(int kbps, String sids) throws ApiError, IOException {
        RequestParams p = params();
        p.put("kbps", String.valueOf(kbps));
        p.put("sids", sids);
        return parse(post(RED_HEART_SONGS, p), RedHeartSongs.class);
    }

    public PlayHistory getPlayHistory(int kbps) throws ApiError, IOException {
        RequestParams p = params();
        p.put("kbps", String.valueOf(kbps));
        return parse(get(PLAY_HISTORY, p), PlayHistory.class);
    }

    /**
     * @param type one of RecordSongs.USER_RECORD_*
     */
    public RecordSongs getUserPlayRecord(String type, int start) throws ApiError, IOException {
        RequestParams p = params();
        p.put("type", type);
        p.put("start", String.valueOf(start));
        return parse(get(PLAY_RECORD, p), RecordSongs.class);
    }

    // ---------------------------------------------------------------- channels

    public Channels getChannels() throws ApiError, IOException {
        return parse(get(CHANNELS, params()), Channels.class);
    }

    public ChannelPageEntity getIndexChannels() throws ApiError, IOException {
        return parse(get(INDEX_CHANNELS, params()), ChannelPageEntity.class);
    }

    public ChannelInfos getChannelInfos(int channelId) throws ApiError, IOException {
        RequestParams p = params();
        p.put("id", String.valueOf(channelId));
        return parse(get(CHANNEL_INFO, p), ChannelInfos.class);
    }

    /**
     * @return the user's channels after the change, as JSON (Channels)
     */
    public String collectChannel(int channelId) throws ApiError, IOException {
        // The reply is returned as raw JSON for the caller to parse, unlike
        // unCollectMultipleChannel, which parses it here.
        return post(withId(CHANNEL_COLLECT, String.valueOf(channelId)), params());
    }

    /**
     * @return the user's channels after the change, as JSON (Channels)
     */
    public String unCollectChannel(int channelId) throws ApiError, IOException {
        return post(withId(CHANNEL_UNCOLLECT, String.valueOf(channelId)), params());
    }

    /**
     * @param ids comma-separated channel ids
     */
    public Channels unCollectMultipleChannel(String ids) throws ApiError, IOException {
        RequestParams p = params();
        p.put("ids", ids);
        return parse(post(CHANNELS_UNCOLLECT, p), Channels.class);
    }

    public ChannelList getCollectChannels(int start, int limit) throws ApiError, IOException {
        return parse(get(COLLECTED_CHANNELS, page(params(), start, limit)), ChannelList.class);
    }

    public ChannelList searchChannel(String query, int start, int limit) throws ApiError, IOException {
        return parse(get(SEARCH_CHANNEL, search(query, start, limit)), ChannelList.class);
    }

    private RequestParams search(String query, int start, int limit) {
        // Every search request uses this helper: client, version, start, limit and the query as
        // "q".
        RequestParams p = page(params(), start, limit);
        p.put("q", query);
        return p;
    }

    // ---------------------------------------------------------------- song lists

    public Programme getProgramme(String id, int kbps) throws ApiError, IOException {
        RequestParams p = params();
        p.put("kbps", String.valueOf(kbps));
        return parse(get(withId(SONGLIST, id), p), Programme.class);
    }

    public Programme getProgrammeDetail(String id, int kbps) throws ApiError, IOException {
        RequestParams p = params();
        p.put("kbps", String.valueOf(kbps));
        return parse(get(withId(SONGLIST_DETAIL, id), p), Programme.class);
    }

    public Programme getProgrammeNew(String id, int isSub) throws ApiError, IOException {
        RequestParams p = params();
        p.put("is_sub", String.valueOf(isSub));
        return parse(get(withId(SONGLIST_NEW, id), p), Programme.class);
    }

    public Programme getProgrammeUserDaily(int kbps) throws ApiError, IOException {
        RequestParams p = params();
        p.put("kbps", String.valueOf(kbps));
        return parse(get(SONGLIST_USER_DAILY, p), Programme.class);
    }

    public Programme getUserShareSongs(int kbps) throws ApiError, IOException {
        RequestParams p = params();
        p.put("kbps", String.valueOf(kbps));
        return parse(get(SONGLIST_USER_SHARE, p), Programme.class);
    }

    /**
     * Adds a song to the user's shared songs, with a comment and where it was shared from.
     */
    public String addToUserShareSongList(int sid, String comment, String source) throws ApiError, IOException {
        RequestParams p = params();
        p.put("sid", String.valueOf(sid));
        p.put("comment", comment);
        p.put("source", source);
        return post(SONGLIST_USER_SHARE_ADD, p);
    }

    public RecommendProgrammeEntity getDailySongList(String date) throws ApiError, IOException {
        RequestParams p = params();
        p.put("date", date);
        return parse(get(SONGLIST_DAILY, p), RecommendProgrammeEntity.class);
    }

    /**
     * @return the server's result, 0 on success
     */
    public Integer collectProgramme(String id) throws ApiError, IOException {
        // The raw result comes back boxed, so a reply without "r" gives -1.
        return result(post(withId(SONGLIST_COLLECT, id), params()));
    }

    public boolean unCollectProgramme(String id) throws ApiError, IOException {
        return result(post(withId(SONGLIST_UNCOLLECT, id), params())) == 0;
    }

    public boolean unCollectProgramme(int id) throws ApiError, IOException {
        // The int overload only converts the id to text and calls the String form.
        return unCollectProgramme(String.valueOf(id));
    }

    /**
     * @param ids comma-separated song list ids
     */
    public void unCollectMultipleProgramme(String ids) throws ApiError, IOException {
        RequestParams p = params();
        p.put("ids", ids);
        post(SONGLISTS_UNCOLLECT, p);
    }

    public SimpleProgrammes getCollectProgramme(int start, int limit) throws ApiError, IOException {
        return parse(get(COLLECTED_SONGLISTS, page(params(), start, limit)), SimpleProgrammes.class);
    }

    /**
     * @param ids the collected song lists' ids in their new order, comma-separated
     */
    public SimpleProgrammes sortCollectedSongList(String ids) throws ApiError, IOException {
        RequestParams p = params();
        p.put("ids", ids);
        return parse(post(COLLECTED_SONGLISTS_SORT, p), SimpleProgrammes.class);
    }

    public ProgrammeCreations getCreations(int start, int limit) throws ApiError, IOException {
        return parse(get(CREATED_SONGLISTS, page(params(), start, limit)), ProgrammeCreations.class);
    }

    /**
     * @param ids the user's song lists' ids in their new order, comma-separated
     */
    public ProgrammeCreations sortSongList(String ids) throws ApiError, IOException {
        RequestParams p = params();
        p.put("ids", ids);
        return parse(post(CREATED_SONGLISTS_SORT, p), ProgrammeCreations.class);
    }

    public ProgrammeCreations.ProgrammeCreation makeSongList(ProgrammeCreations.ProgrammeCreation creation)
            throws ApiError, IOException {
        // Create and edit share creationParams. Create is sent with post; edit is sent with put
        // and so also carries the apikey.
        return parse(post(SONGLIST_CREATE, creationParams(creation)), ProgrammeCreations.ProgrammeCreation.class);
    }

    public ProgrammeCreations.ProgrammeCreation editSongList(String id, ProgrammeCreations.ProgrammeCreation creation)
            throws ApiError, IOException {
        return parse(put(withId(SONGLIST_EDIT, id), creationParams(creation)),
                ProgrammeCreations.ProgrammeCreation.class);
    }

    private RequestParams creationParams(ProgrammeCreations.ProgrammeCreation creation) {
        RequestParams p = params();
        p.put("title", creation.title);
        p.put("description", creation.description);
        p.put("is_public", String.valueOf(creation.isPublic));
        p.put("cover", creation.cover);
        // tags is the only field left out when null, and it is sent as one JSON string. The other
        // four fields are put as they are.
        if (creation.tags != null) {
            p.put("tags", mApi.getGson().toJson(creation.tags));
        }
        return p;
    }

    public String deleteSongList(String id) throws ApiError, IOException {
        // Sent with delete, which adds the apikey; the raw reply body is returned.
        return delete(withId(SONGLIST_DELETE, id), params());
    }

    public String deleteSongList(int id) throws ApiError, IOException {
        return deleteSongList(String.valueOf(id));
    }

    /**
     * @param sids comma-separated song ids
     */
    public List<AddSongsResult> batchAddSong(String id, String sids) throws ApiError, IOException {
        RequestParams p = params();
        p.put("sids", sids);
        return parse(post(withId(SONGLIST_SONGS_ADD, id), p), new TypeToken<List<AddSongsResult>>() {
        }.getType());
    }

    /**
     * @param sids comma-separated song ids
     */
    public List<AddSongsResult> batchDeleteSong(String id, String sids) throws ApiError, IOException {
        RequestParams p = params();
        p.put("sids", sids);
        return parse(post(withId(SONGLIST_SONGS_DELETE, id), p), new TypeToken<List<AddSongsResult>>() {
        }.getType());
    }

    public String deleteSong(String id, String sid) throws ApiError, IOException {
        // This is the same request as deleteSongInSongList, under a second name.
        return deleteSongInSongList(id, sid);
    }

    public String deleteSongInSongList(String id, String sid) throws ApiError, IOException {
        RequestParams p = params();
        p.put("sid", sid);
        return delete(withId(SONGLIST_SONG_DELETE, id), p);
    }

    public ImageInfo uploadCover(String id, File image) throws ApiError, IOException {
        RequestParams p = params();
        p.put("image", image);
        return parse(post(withId(SONGLIST_COVER_UPLOAD, id), p), ImageInfo.class);
    }

    /**
     * @param crop "left_top_width_height" of the uploaded image
     */
    public ImageInfo updateCover(String id, String fileId, String crop) throws ApiError, IOException {
        RequestParams p = params();
        p.put("file_id", fileId);
        p.put("crop", crop);
        return parse(put(withId(SONGLIST_COVER_UPDATE, id), p), ImageInfo.class);
    }

    public ImportSongListResponse getImportSongList(String url) throws ApiError, IOException {
        RequestParams p = params();
        p.put("url", url);
        return parse(get(SONGLIST_IMPORT, p), ImportSongListResponse.class);
    }

    public List<SimpleProgrammes> getHotAndGuessProgrammeListWithPrivateSongList() throws ApiError, IOException {
        // The reply is a JSON array, read through a TypeToken into a list of SimpleProgrammes.
        return parse(get(SONGLISTS_HOT_AND_GUESS, params()), new TypeToken<List<SimpleProgrammes>>() {
        }.getType());
    }

    public SimpleProgrammesAndAlbums getSongListAndAlbum() throws ApiError, IOException {
        return parse(get(SONGLISTS_AND_ALBUMS, params()), SimpleProgrammesAndAlbums.class);
    }

    public ListPageEntity getIndexSongList() throws ApiError, IOException {
        return parse(get(INDEX_SONGLISTS, params()), ListPageEntity.class);
    }

    public RecommendBannerEntity getBanner() throws ApiError, IOException {
        return parse(get(INDEX_BANNER, params()), RecommendBannerEntity.class);
    }

    public SongListCategoryEntity getSongListCategory() throws ApiError, IOException {
        return parse(get(SONGLIST_CATEGORIES, params()), SongListCategoryEntity.class);
    }

    public List<SongListTag> getSongListPlazaTag() throws ApiError, IOException {
        return parse(get(SONGLIST_PLAZA_TAGS, params()), new TypeToken<List<SongListTag>>() {
        }.getType());
    }

    /**
     * @param type the kind of tags, or null for all
     */
    public List<SongListTagEntity> getSongListTags(String type) throws ApiError, IOException {
        RequestParams p = params();
        p.put("type", type);
        return parse(get(SONGLIST_TAGS, p), new TypeToken<List<SongListTagEntity>>() {
        }.getType());
    }

    public List<SongListTag> getSearchSongListHotTags() throws ApiError, IOException {
        return parse(get(SEARCH_HOT_TAGS, params()), new TypeToken<List<SongListTag>>() {
        }.getType());
    }

    public TimeLineMonthEntity getTimeLineMonth(String month) throws ApiError, IOException {
        RequestParams p = params();
        p.put("month", month);
        return parse(get(TIMELINE_MONTH, p), TimeLineMonthEntity.class);
    }

    public TimeLineEditorListEntity getEditorList(int start, int limit) throws ApiError, IOException {
        return parse(get(EDITORS, page(params(), start, limit)), TimeLineEditorListEntity.class);
    }

    public EditorDetailEntity getEditorDetail(String id, int start, int limit) throws ApiError, IOException {
        // The editor's id goes into the path and the paging fields into the params, so one request
        // carries both.
        return parse(get(withId(EDITOR, id), page(params(), start, limit)), EditorDetailEntity.class);
    }

    public void putFollowUser(String id) throws ApiError, IOException {
        // Follow and unfollow are both sent with post, and their replies are not read.
        post(withId(USER_FOLLOW, id), params());
    }

    public void delFollowUser(String id) throws ApiError, IOException {
        post(withId(USER_UNFOLLOW, id), params());
    }

    public TimeLineEditorListEntity getUserLikedUser(int start, int limit) throws ApiError, IOException {
        return parse(get(USER_FOLLOWING, page(params(), start, limit)), TimeLineEditorListEntity.class);
    }

    public UserSongListEntity getUserSongList(String userId) throws ApiError, IOException {
        return parse(get(withId(USER_SONGLISTS, userId), params()), UserSongListEntity.class);
    }

    public MessageListEntity getMessageList(int start, int limit) throws ApiError, IOException {
        return parse(get(MESSAGES, page(params(), start, limit)), MessageListEntity.class);
    }

    public SearchProgrammes searchProgramme(String query, int start, int limit) throws ApiError, IOException {
        return parse(get(SEARCH_SONGLIST, search(query, start, limit)), SearchProgrammes.class);
    }

    // ---------------------------------------------------------------- albums and artists

    public Album getAlbumInfo(String id) throws ApiError, IOException {
        return parse(get(withId(ALBUM, id), params()), Album.class);
    }

    public void collectAlbum(String id) throws ApiError, IOException {
        post(withId(ALBUM_COLLECT, id), params());
    }

    public void unCollectAlbum(String id) throws ApiError, IOException {
        post(withId(ALBUM_UNCOLLECT, id), params());
    }

    /**
     * @param ids comma-separated album ids
     */
    public void unCollectAlbums(String ids) throws ApiError, IOException {
        RequestParams p = params();
        p.put("ids", ids);
        post(ALBUMS_UNCOLLECT, p);
    }

    public Albums getCollectAlbums(int start, int limit) throws ApiError, IOException {
        return parse(get(COLLECTED_ALBUMS, page(params(), start, limit)), Albums.class);
    }

    public SearchAlbum searchAlbum(String query, int start, int limit) throws ApiError, IOException {
        return parse(get(SEARCH_ALBUM, search(query, start, limit)), SearchAlbum.class);
    }

    public Artist getArtistById(String id) throws ApiError, IOException {
        return parse(get(withId(ARTIST, id), params()), Artist.class);
    }

    public ArtistIntro getArtistIntro(String id) throws ApiError, IOException {
        return parse(get(withId(ARTIST_INTRO, id), params()), ArtistIntro.class);
    }

    public AlbumAndSongList getArtistAlbumAndSongList(String id) throws ApiError, IOException {
        return parse(get(withId(ARTIST_ALBUMS, id), params()), AlbumAndSongList.class);
    }

    public void setLikeArtist(String id) throws ApiError, IOException {
        post(withId(ARTIST_LIKE, id), params());
    }

    public void setUnLikeArtist(String id) throws ApiError, IOException {
        post(withId(ARTIST_UNLIKE, id), params());
    }

    public UserLikedArtist getUserLikedArtist(int start, int limit) throws ApiError, IOException {
        return parse(get(LIKED_ARTISTS, page(params(), start, limit)), UserLikedArtist.class);
    }

    /**
     * Artists the user may like; withLiked adds those the user already likes.
     */
    public GuessArtist guessUserLikedArtist(boolean withLiked, int count) throws ApiError, IOException {
        RequestParams p = params();
        p.put("with_liked", String.valueOf(withLiked));
        p.put("count", String.valueOf(count));
        return parse(get(GUESS_ARTISTS, p), GuessArtist.class);
    }

    public SearchArtist searchArtist(String query, int start, int limit) throws ApiError, IOException {
        return parse(get(SEARCH_ARTIST, search(query, start, limit)), SearchArtist.class);
    }

    public SearchSingleSong searchSingleSong(String query, int start, int limit) throws ApiError, IOException {
        return parse(get(SEARCH_SONG, search(query, start, limit)), SearchSingleSong.class);
    }

    // ---------------------------------------------------------------- share

    private boolean share(String kind, String targetId, String content, RequestParams p) throws ApiError, IOException {
        // Every share sends kind, target_id and content on top of the params the caller passes in.
        // Success means "r" is 0.
        p.put("kind", kind);
        p.put("target_id", targetId);
        p.put("content", content);
        return result(post(SHARE, p)) == 0;
    }

    public boolean shareChannel(String channelId, String content) throws ApiError, IOException {
        return share("channel", channelId, content, params());
    }

    public boolean shareProgramme(String id, String content) throws ApiError, IOException {
        return share("songlist", id, content, params());
    }

    public boolean shareArtist(String id, String content) throws ApiError, IOException {
        return share("artist", id, content, params());
    }

    public boolean shareAlbum(String id, String content) throws ApiError, IOException {
        return share("album", id, content, params());
    }

    /**
     * Shares a song heard on a channel (channelId).
     */
    public boolean shareSongMHz(String sid, String cover, String href, String desc, String content, String channelId)
            throws ApiError, IOException {
        // Song shares add cover, link, description and the place the song was heard. source_kind
        // is "channel" here and "songlist" in the next method.
        return share("song", sid, content, songShare(cover, href, desc, "channel", channelId));
    }

    /**
     * Shares a song heard in a song list (songListId).
     */
    public boolean shareSongSongList(String sid, String cover, String href, String desc, String content,
            String songListId) throws ApiError, IOException {
        return share("song", sid, content, songShare(cover, href, desc, "songlist", songListId));
    }

    private RequestParams songShare(String cover, String href, String desc, String sourceKind, String sourceId) {
        RequestParams p = params();
        p.put("cover", cover);
        p.put("href", href);
        p.put("desc", desc);
        p.put("source_kind", sourceKind);
        p.put("source_id", sourceId);
        return p;
    }

    public boolean shareUrl(String url, String title, String desc, String image, String source)
            throws ApiError, IOException {
        RequestParams p = params();
        p.put("url", url);
        p.put("title", title);
        p.put("desc", desc);
        p.put("image", image);
        p.put("source", source);
        // A URL share uses the url as its target id and the title as its content, on top of the
        // five fields put above.
        return share("url", url, title, p);
    }

    // ---------------------------------------------------------------- configuration and ads

    public APPTextConfiguration getAPPTextConfig() throws ApiError, IOException {
        return parse(get(APP_TEXT_CONFIG, params()), APPTextConfiguration.class);
    }

    public NetworkCheckConfig getNetworkCheckConfig() throws ApiError, IOException {
        return parse(get(NETWORK_CHECK_CONFIG, params()), NetworkCheckConfig.class);
    }

    public AudioPatch getAudioPatch() throws ApiError, IOException {
        return parse(get(AUDIO_PATCH, params()), AudioPatch.class);
    }

    public FmAds getFmAds(int height, int width) throws ApiError, IOException {
        RequestParams p = params();
        p.put("height", String.valueOf(height));
        p.put("width", String.valueOf(width));
        // The height and width go to the server as decimal strings.
        return parse(get(FM_ADS, p), FmAds.class);
    }

    /**
     * @return the server's reply
     */
    public String uploadFmAdShow(String records) throws ApiError, IOException {
        RequestParams p = params();
        p.put("records", records);
        // The server's reply body is returned as it is, without parsing.
        return post(FM_ADS_SHOW, p);
    }

    public void sendSongPromoAdShowedEvent(Context context, String artist, String artistId, String trackId,
            String adId) throws ApiError, IOException {
        // The shown and clicked forms differ only in the event name, "show" or "click"; the
        // context is not passed on.
        sendSongPromoEvent("show", artist, artistId, trackId, adId);
    }

    public void sendSongPromoAdClickedEvent(Context context, String artist, String artistId, String trackId,
            String adId) throws ApiError, IOException {
        sendSongPromoEvent("click", artist, artistId, trackId, adId);
    }

    private void sendSongPromoEvent(String event, String artist, String artistId, String trackId, String adId)
            throws ApiError, IOException {
        // Each promo event is one post with the event name and the four ids; the reply is not
        // read.
        RequestParams p = params();
        p.put("event", event);
        p.put("artist", artist);
        p.put("artist_id", artistId);
        p.put("track_id", trackId);
        p.put("ad_id", adId);
        post(SONG_PROMO_EVENT, p);
    }
}
