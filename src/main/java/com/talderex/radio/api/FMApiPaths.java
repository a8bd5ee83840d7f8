package com.talderex.radio.api;

import com.talderex.api.scope.FeedbackApi;

/**
 * Every request path that {@link FMApi} sends, in one place, with its method, the parameters it
 * sends (besides "client", "version", "apikey" and "udid", which go with every request) and the
 * JSON it expects back. A "{id}" part is replaced by the id the caller passes. A reply marked
 * "r" is a JSON object whose int field "r" is 0 on success (other fields may follow). An error is
 * any status of 300 or more with a JSON body {"code": int, "msg": string} (see ApiError).
 */
public final class FMApiPaths {

    private FMApiPaths() {
    }

    /** Field of a status reply: 0 means success. */
    public static final String FIELD_RESULT = "r";
    /** Field of the canShareToDouban reply. */
    public static final String FIELD_CAN_SHARE = "can_share";
    /** Field of the getSongUrl reply. */
    public static final String FIELD_URL = "url";

    // ---- account ----
    /**
     * POST (Api's login methods) client_id, client_secret, grant_type and by grant: password
     * (username, password, redirect_uri), authorization_code (code), web_register (login_code),
     * openid (openid, source, openid_type 103 messenger / 104 microblog / 105 chat app, openid_appid,
     * openid_access_token), refresh_token (refresh_token) → Session {"douban_user_id",
     * "access_token", "refresh_token", "expires_in"}. Later requests carry
     * "Authorization: Bearer <access_token>" (over https only).
     */
    public static final String TOKEN = "/service/auth2/token";
    /**
     * GET (the chat app's sign-in, on this host) appid, secret, code, grant_type → WXResponseToken
     * {"access_token", "openid"}, then given to the openid login (type 105).
     */
    public static final String WX_TOKEN = "/sns/oauth2/access_token";
    /** GET → User. */
    public static final String USER_INFO = "/v2/fm/user_info";
    /** PUT name → User. */
    public static final String USER_INFO_UPDATE = "/v2/fm/user_info";
    /** POST image (file) → User. */
    public static final String USER_AVATAR = "/v2/fm/user_info/avatar";
    /** POST → r. */
    public static final String LOGOUT = "/v2/fm/logout";
    /** GET → {"can_share": boolean}. */
    public static final String CAN_SHARE = "/v2/fm/user_info/can_share";
    /** POST udid, model, market → r (0: pro enabled). */
    public static final String ENABLE_PRO = "/v2/fm/pro/enable";
    /** POST email, password → r. */
    public static final String BIND_EMAIL = "/v2/fm/user_info/bind_email";
    /** POST → r: the anonymous user's data (this udid) goes to the signed-in user. */
    public static final String ANONYMOUS_MERGE = "/v2/fm/anonymous/merge";
    /** POST → r: the anonymous user's data is dropped. */
    public static final String ANONYMOUS_DELETE = "/v2/fm/anonymous/delete";
    /** POST uuid, device_name, app_version → r. */
    public static final String DEVICE_REGISTER = "/v2/fm/device/register";
    /** POST device_id → r. */
    public static final String DEVICE_UNREGISTER = "/v2/fm/device/unregister";
    /** POST reg_id → r. */
    public static final String MIPUSH_REG_ID = "/v2/fm/device/mipush";
    /** POST open_id, access_token, expire_time, green_vip_info (JSON), account_info (JSON) → QQMusicResponse. */
    public static final String QQMUSIC_INFO = "/v2/fm/qqmusic/info";
    /** GET (QQMusicOpenApi, its own host setting) app_id, app_package, open_id, access_token → QQAccountInfo. */
    public static final String QQMUSIC_ACCOUNT_INFO = "/open/v1/user/account_info";
    /** GET (QQMusicOpenApi) app_id, app_package, open_id, access_token → QQGreenVipInfo. */
    public static final String QQMUSIC_GREEN_VIP = "/open/v1/user/green_vip_info";
    /** GET (QQMusicOpenApi) app_id, app_package, open_id, access_token, song_mid → QQSongListInfo. */
    public static final String QQMUSIC_SONG_INFO = "/open/v1/song/song_info";
    /** POST (FeedbackApi) user_id, contact, content, app, client → r. */
    public static final String FEEDBACK = FeedbackApi.PATH_FEEDBACK;

    // ---- playing ----
    /** GET type, sid, channel, pt, pb, kbps, formats, start, partner_source, app_name → Songs. */
    public static final String PLAYLIST = "/v2/fm/playlist";
    /** POST sid, channel, pt, pb, kbps, app_name → r. */
    public static final String PLAYED = "/v2/fm/playlist/played";
    /** GET channel, kbps, sids (already offline, comma-separated), count, app_name → Songs. */
    public static final String OFFLINE_PLAYLIST = "/v2/fm/playlist/offline";
    /** POST records → r. */
    public static final String PLAY_RECORDS = "/v2/fm/play_records";
    /** POST logs (JSON array of PlayLog), apikey → r. */
    public static final String PLAY_LOG = "/v2/fm/play_log";
    /** POST sid, kind, reason, env → r. */
    public static final String AUDIO_ERROR = "/v2/fm/audio_error";
    /** POST songs (JSON array of local songs: title, artist, album, ...) → [Songs.Song]. */
    public static final String MATCH_SONGS = "/v2/fm/songs/match";
    /** POST logs (JSON array of PlayLog), apikey → r. */
    public static final String ACTION_LOG = "/v2/fm/action_log";
    /** GET → Songs.Song. */
    public static final String SONG = "/v2/fm/song/{id}";
    /** GET kbps → {"url": string}; {id} is sid "g" ssid. */
    public static final String SONG_URL = "/v2/fm/song/{id}/url";
    /** GET → SongDetail. */
    public static final String SONG_DETAIL = "/v2/fm/song/{id}/detail";
    /** GET → SongRelateInfo; {id} is sid "g" ssid. */
    public static final String SONG_RELATED = "/v2/fm/song/{id}/related";
    /** POST grade → ResponseSongGrade; {id} is sid "g" ssid. */
    public static final String SONG_GRADE = "/v2/fm/song/{id}/grade";
    /** POST → r. */
    public static final String SONG_LIKE = "/v2/fm/song/{id}/like";
    /** POST → r. */
    public static final String SONG_UNLIKE = "/v2/fm/song/{id}/unlike";
    /** POST → r. */
    public static final String SONG_UNBAN = "/v2/fm/song/{id}/unban";
    /** GET sid, ssid → Lyric. */
    public static final String LYRIC = "/v2/fm/lyric";
    /** GET start, limit, kbps → BanSongs. */
    public static final String BANNED_SONGS = "/v2/fm/user_info/banned_songs";
    /** GET → RedHeartBasics. */
    public static final String RED_HEART_IDS = "/v2/fm/redheart/basic";
    /** POST sids (comma-separated), kbps → RedHeartSongs. */
    public static final String RED_HEART_SONGS = "/v2/fm/redheart/songs";
    /** GET kbps → PlayHistory. */
    public static final String PLAY_HISTORY = "/v2/fm/user_info/play_history";
    /** GET type (liked, played, banned), start → RecordSongs. */
    public static final String PLAY_RECORD = "/v2/fm/user_info/play_record";

    // ---- channels ----
    /** GET → Channels. */
    public static final String CHANNELS = "/v2/fm/channels";
    /** GET → ChannelPageEntity. */
    public static final String INDEX_CHANNELS = "/v2/fm/index/channels";
    /** GET id → ChannelInfos. */
    public static final String CHANNEL_INFO = "/v2/fm/channel_info";
    /** POST → Channels (the user's channels after the change). */
    public static final String CHANNEL_COLLECT = "/v2/fm/channel/{id}/collect";
    /** POST → Channels. */
    public static final String CHANNEL_UNCOLLECT = "/v2/fm/channel/{id}/uncollect";
    /** POST ids (comma-separated) → Channels. */
    public static final String CHANNELS_UNCOLLECT = "/v2/fm/channels/uncollect";
    /** GET start, limit → ChannelList. */
    public static final String COLLECTED_CHANNELS = "/v2/fm/user_info/collected_channels";

    // ---- song lists ----
    /** GET kbps → Programme. */
    public static final String SONGLIST = "/v2/fm/songlist/{id}";
    /** GET kbps → Programme (with its detail). */
    public static final String SONGLIST_DETAIL = "/v2/fm/songlist/{id}/detail";
    /** GET is_sub → Programme (the newest version). */
    public static final String SONGLIST_NEW = "/v2/fm/songlist/{id}/new";
    /** GET kbps → Programme. */
    public static final String SONGLIST_USER_DAILY = "/v2/fm/songlist/user_daily";
    /** GET kbps → Programme. */
    public static final String SONGLIST_USER_SHARE = "/v2/fm/songlist/user_share";
    /** POST sid, comment, source → String (the updated list as JSON). */
    public static final String SONGLIST_USER_SHARE_ADD = "/v2/fm/songlist/user_share/songs";
    /** GET date → RecommendProgrammeEntity. */
    public static final String SONGLIST_DAILY = "/v2/fm/songlist/daily";
    /** POST → r. */
    public static final String SONGLIST_COLLECT = "/v2/fm/songlist/{id}/collect";
    /** POST → r. */
    public static final String SONGLIST_UNCOLLECT = "/v2/fm/songlist/{id}/uncollect";
    /** POST ids (comma-separated) → r. */
    public static final String SONGLISTS_UNCOLLECT = "/v2/fm/songlists/uncollect";
    /** GET start, limit → SimpleProgrammes. */
    public static final String COLLECTED_SONGLISTS = "/v2/fm/user_info/collected_songlists";
    /** POST ids (comma-separated, new order) → SimpleProgrammes. */
    public static final String COLLECTED_SONGLISTS_SORT = "/v2/fm/user_info/collected_songlists/sort";
    /** GET start, limit → ProgrammeCreations. */
    public static final String CREATED_SONGLISTS = "/v2/fm/user_info/created_songlists";
    /** POST ids (comma-separated, new order) → ProgrammeCreations. */
    public static final String CREATED_SONGLISTS_SORT = "/v2/fm/user_info/created_songlists/sort";
    /** POST title, description, is_public, cover, tags (JSON) → ProgrammeCreation. */
    public static final String SONGLIST_CREATE = "/v2/fm/songlist";
    /** PUT title, description, is_public, cover, tags (JSON) → ProgrammeCreation. */
    public static final String SONGLIST_EDIT = "/v2/fm/songlist/{id}";
    /** DELETE → String (r). */
    public static final String SONGLIST_DELETE = "/v2/fm/songlist/{id}";
    /** POST sids (comma-separated) → [AddSongsResult {"song_id"}] of the songs done. */
    public static final String SONGLIST_SONGS_ADD = "/v2/fm/songlist/{id}/songs";
    /** POST sids (comma-separated) → [AddSongsResult {"song_id"}] of the songs done. */
    public static final String SONGLIST_SONGS_DELETE = "/v2/fm/songlist/{id}/songs/delete";
    /** DELETE sid → String (r); {id} may be "user_share". */
    public static final String SONGLIST_SONG_DELETE = "/v2/fm/songlist/{id}/song";
    /** POST image (file) → ImageInfo. */
    public static final String SONGLIST_COVER_UPLOAD = "/v2/fm/songlist/{id}/cover";
    /** PUT file_id, crop → ImageInfo. */
    public static final String SONGLIST_COVER_UPDATE = "/v2/fm/songlist/{id}/cover";
    /** GET url → ImportSongListResponse. */
    public static final String SONGLIST_IMPORT = "/v2/fm/songlist/import";
    /** GET → [SimpleProgrammes]. */
    public static final String SONGLISTS_HOT_AND_GUESS = "/v2/fm/songlists/hot_and_guess";
    /** GET → SimpleProgrammesAndAlbums. */
    public static final String SONGLISTS_AND_ALBUMS = "/v2/fm/songlists/with_albums";
    /** GET → ListPageEntity. */
    public static final String INDEX_SONGLISTS = "/v2/fm/index/songlists";
    /** GET → RecommendBannerEntity. */
    public static final String INDEX_BANNER = "/v2/fm/index/banner";
    /** GET → SongListCategoryEntity. */
    public static final String SONGLIST_CATEGORIES = "/v2/fm/songlist/categories";
    /** GET → [SongListTag]. */
    public static final String SONGLIST_PLAZA_TAGS = "/v2/fm/songlist/plaza_tags";
    /** GET type → [SongListTagEntity]. */
    public static final String SONGLIST_TAGS = "/v2/fm/songlist/tags";
    /** GET month → TimeLineMonthEntity. */
    public static final String TIMELINE_MONTH = "/v2/fm/timeline/month";
    /** GET start, limit → TimeLineEditorListEntity. */
    public static final String EDITORS = "/v2/fm/editors";
    /** GET start, limit → EditorDetailEntity. */
    public static final String EDITOR = "/v2/fm/editor/{id}";
    /** POST → r. */
    public static final String USER_FOLLOW = "/v2/fm/user/{id}/follow";
    /** POST → r. */
    public static final String USER_UNFOLLOW = "/v2/fm/user/{id}/unfollow";
    /** GET start, limit → TimeLineEditorListEntity. */
    public static final String USER_FOLLOWING = "/v2/fm/user_info/following";
    /** GET → UserSongListEntity. */
    public static final String USER_SONGLISTS = "/v2/fm/user/{id}/songlists";
    /** GET start, limit → MessageListEntity. */
    public static final String MESSAGES = "/v2/fm/user_info/messages";

    // ---- albums and artists ----
    /** GET → Album. */
    public static final String ALBUM = "/v2/fm/album/{id}";
    /** POST → r. */
    public static final String ALBUM_COLLECT = "/v2/fm/album/{id}/collect";
    /** POST → r. */
    public static final String ALBUM_UNCOLLECT = "/v2/fm/album/{id}/uncollect";
    /** POST ids (comma-separated) → r. */
    public static final String ALBUMS_UNCOLLECT = "/v2/fm/albums/uncollect";
    /** GET start, limit → Albums. */
    public static final String COLLECTED_ALBUMS = "/v2/fm/user_info/collected_albums";
    /** GET → Artist. */
    public static final String ARTIST = "/v2/fm/artist/{id}";
    /** GET → ArtistIntro. */
    public static final String ARTIST_INTRO = "/v2/fm/artist/{id}/intro";
    /** GET → AlbumAndSongList. */
    public static final String ARTIST_ALBUMS = "/v2/fm/artist/{id}/albums";
    /** POST → r. */
    public static final String ARTIST_LIKE = "/v2/fm/artist/{id}/like";
    /** POST → r. */
    public static final String ARTIST_UNLIKE = "/v2/fm/artist/{id}/unlike";
    /** GET start, limit → UserLikedArtist. */
    public static final String LIKED_ARTISTS = "/v2/fm/user_info/liked_artists";
    /** GET with_liked, count → GuessArtist. */
    public static final String GUESS_ARTISTS = "/v2/fm/artists/guess";

    // ---- search: GET q, start, limit ----
    /** → ChannelList. */
    public static final String SEARCH_CHANNEL = "/v2/fm/search/channel";
    /** → SearchProgrammes. */
    public static final String SEARCH_SONGLIST = "/v2/fm/search/songlist";
    /** → SearchAlbum. */
    public static final String SEARCH_ALBUM = "/v2/fm/search/album";
    /** → SearchArtist. */
    public static final String SEARCH_ARTIST = "/v2/fm/search/artist";
    /** → SearchSingleSong. */
    public static final String SEARCH_SONG = "/v2/fm/search/song";
    /** GET → [SongListTag]. */
    public static final String SEARCH_HOT_TAGS = "/v2/fm/search/hot_tags";

    // ---- share: POST → r ----
    /** kind (song, channel, songlist, artist, album, url), target_id, content, and for a song:
     * sid, cover, href, desc, source_id; for a url: url, title, desc, image, source. */
    public static final String SHARE = "/v2/fm/share";

    // ---- configuration and ads ----
    /** GET → APPTextConfiguration. */
    public static final String APP_TEXT_CONFIG = "/v2/fm/config/app_text";
    /** GET → NetworkCheckConfig. */
    public static final String NETWORK_CHECK_CONFIG = "/v2/fm/config/network_check";
    /** GET → AudioPatch. */
    public static final String AUDIO_PATCH = "/v2/fm/config/audio_patch";
    /** GET height, width → FmAds. */
    public static final String FM_ADS = "/v2/fm/ads";
    /** POST records → String. */
    public static final String FM_ADS_SHOW = "/v2/fm/ads/show";
    /** POST event (show, click), artist, artist_id, track_id, ad_id → r. */
    public static final String SONG_PROMO_EVENT = "/v2/fm/song_promo/event";

    /**
     * The path with its "{id}" replaced by the id.
     */
    public static String withId(String path, String id) {
        return path.replace("{id}", id);
    }
}
