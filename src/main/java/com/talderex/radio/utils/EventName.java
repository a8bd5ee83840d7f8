/*
 * Holds the event names and parameter keys for analytics events as String and int constants, with
 * no methods and no state. Nothing here checks, registers or groups the values, so a value only
 * works if the receiving side expects exactly that string, including case, underscores and
 * spelling. Each field is a static final String or int set from a literal, so Java treats it as a
 * compile-time constant and copies the value into every class that reads it. Changing a value here
 * therefore reaches other classes only after they are recompiled. Several fields share one value,
 * and at runtime they cannot be told apart.
 */
package com.talderex.radio.utils;

/**
 * The final modifier blocks subclassing. Every member is a static constant, so callers read fields
 * through the class name and no instance carries any state.
 */
final public class EventName {

    /**
     * The EVENT_ prefix on most of the following field names is not part of any value. Only the
     * literal on the right reaches a consumer: EVENT_PLAY yields just "play", and GUIDE_PAGE_VIEW
     * has no prefix but is read the same way.
     */
    public static final String GUIDE_PAGE_VIEW = "guide_page_view";
    public static final String EVENT_PLAY = "play";
    public static final String EVENT_SKIP = "skip";
    public static final String EVENT_LIKE = "like";
    public static final String EVENT_BAN = "ban";
    public static final String EVENT_PAUSE = "pause";
    public static final String EVENT_DOWNLOAD_SONG = "download_song";
    public static final String EVENT_SHARE_SONG = "share_song";
    /**
     * The field name and its value differ here: EVENT_RELATED holds "get_related_song". A search
     * for the field name in recorded data will not find these events; search for the value.
     */
    public static final String EVENT_RELATED = "get_related_song";
    public static final String EVENT_LOGIN_DOUBAN = "login_douban";
    public static final String EVENT_LOGIN_SINA = "login_sina";
    /**
     * The value "quit_on_time" is shorter than the field name. EVENT_QUIT below holds just "quit",
     * which is a separate event, because values are matched whole and not by prefix.
     */
    public static final String EVENT_SET_QUIT_ON_TIME = "quit_on_time";
    public static final String EVENT_PLAY_SEARCH_PROGRAMME = "play_search_programme";
    public static final String EVENT_PLAY_SEARCH_CHANNEL = "play_search_channel";
    public static final String EVENT_COLLECT_PROGRAMME = "collect_programme";
    public static final String EVENT_COLLECT_CHANNEL = "collect_channel";
    public static final String EVENT_UNCOLLECT_PROGRAMME = "uncollect_programme";
    public static final String EVENT_UNCOLLECT_CHANNEL = "uncollect_channel";
    public static final String EVENT_SHARE_PROGRAMME = "share_programme";
    public static final String EVENT_SHARE_CHANNEL = "share_channel";
    public static final String EVENT_SHOW_LYRIC = "show_lyric";
    public static final String EVENT_QUIT = "quit";
    public static final String EVENT_PREV = "prev";
    public static final String EVENT_AD_REDIRECT = "ad_redirect";
    public static final String EVENT_AD_REDIRECT_EXTERNAL = "ad_redirect_external";
    public static final String EVENT_REGISTER = "register";

    /**
     * These two values are in camelCase, unlike the underscore form of their neighbours. Values
     * are compared as exact strings, so "defaultOrder" and "default_order" would count as
     * different events.
     */
    public static final String EVENT_PLAY_ORDER_DEFAULT = "defaultOrder";
    public static final String EVENT_PLAY_ORDER_SHUFFLE = "shuffleOrder";
    public static final String EVENT_PLAY_ON_MOBILE = "play_on_mobile";

    /**
     * SWITCH_TYPE stands alone between two groups and holds "switch_type". It has no EVENT_
     * prefix, like GUIDE_PAGE_VIEW.
     */
    public static final String SWITCH_TYPE = "switch_type";

    public static final String EVENT_OFFLINE_RED_HEART_SONG_ERROR = "offlineRedHeartSongError";
    public static final String EVENT_REQUEST_RECOMMAND_APP = "request_recommand_app";

    /**
     * In this group the trailing "2" is part of each value, as in "programmeEntry2". Dropping it
     * gives a different event name.
     */
    public static final String EVENT_PROGRAMME_ENTRY = "programmeEntry2";
    /**
     * The field names and values in this pair differ: EVENT_SONG_LIST_MAKE holds "madeprog" and
     * EVENT_SONG_LIST_FAV holds "favedprog". Search recorded data by the value.
     */
    public static final String EVENT_SONG_LIST_MAKE = "madeprog";
    public static final String EVENT_SONG_LIST_FAV = "favedprog";
    public static final String EVENT_SHARED_SONGS_ENTRY = "sharedSongsEntry2";
    public static final String EVENT_PRIVATE_OFFLINE = "dailyPrivateOffline2";
    public static final String EVENT_PROGRAMME_OFFLINE = "programmeOffline2";
    public static final String EVENT_SHARED_SONGS_OFFLINE = "sharedSongsOffline2";
    public static final String EVENT_DAILY_PRIVATE_ENTRY = "dailyPrivateEntry2";

    // tws watch
    public static final String EVENT_TWS_WATCH_START = "tws_watch_start";
    /**
     * The field names in this group omit the WATCH part, but every value, including the start
     * event just above, carries the full "tws_watch_" prefix. For example, EVENT_TWS_PLAY yields
     * "tws_watch_play".
     */
    public static final String EVENT_TWS_PLAY = "tws_watch_play";
    public static final String EVENT_TWS_GET_CURRENT_SONG = "tws_watch_get_current_song";
    public static final String EVENT_TWS_PAUSE = "tws_watch_pause";
    public static final String EVENT_TWS_SKIP = "tws_watch_skip";
    public static final String EVENT_TWS_LIKE = "tws_watch_like";
    public static final String EVENT_TWS_UNLIKE = "tws_watch_unlike";
    public static final String EVENT_TWS_SHOW_LYRIC = "tws_watch_show_lyric";

    public static final String EVENT_SPLASH_AD_FAILED = "splash_ad_failed";
    public static final String EVENT_ENABLE_PRO = "enable_pro";

    /**
     * FROM_TYPE_0 through FROM_TYPE_6 are the consecutive ints 0 to 6, and each field's suffix
     * equals its value. Because they are ints, the String constants further down that begin with
     * FROM_ cannot stand in for them.
     */
    public static final int FROM_TYPE_0 = 0;
    public static final int FROM_TYPE_1 = 1;
    public static final int FROM_TYPE_2 = 2;
    public static final int FROM_TYPE_3 = 3;
    public static final int FROM_TYPE_4 = 4;
    public static final int FROM_TYPE_5 = 5;
    public static final int FROM_TYPE_6 = 6;

    /**
     * PLAY_SONG holds "play_song", a separate value from EVENT_PLAY's "play".
     */
    public static final String PLAY_SONG = "play_song";

    public static final String SHARE_PAGE = "share_page";
    public static final String PLAYING_PAGE_VIEW = "playing_page_view";
    /**
     * These FROM_ constants are Strings, such as "heart_song_list". They do not match the int
     * FROM_TYPE_ codes above, even where both describe a source.
     */
    public static final String FROM_HEART_SONG_LIST = "heart_song_list";
    public static final String FROM_LOCAL_SONG_LIST = "local_song_list";
    public static final String FROM_PLAY_UI = "play_ui";


    /**
     * FROM_TYPE_NULL is -1, which lies outside the 0 to 6 range of FROM_TYPE_0 through
     * FROM_TYPE_6, so it can never equal any of them.
     */
    public static final int FROM_TYPE_NULL = -1;
    /**
     * The value "id" is shared with SEARCH_ID and KEY_PUSH_CONTENT_ID. All three are the same key
     * at runtime.
     */
    public static final String EVENT_NAME_ID = "id";

    public static final String SHARE_PAGE_CLICK = "share_page_click";
    public static final String SHARE_PAGE_FROM = "share_page_from";


    /**
     * The value keeps the field's letters exactly, "tpye" included. It therefore differs from
     * SHARE_CLICK_TYPE's "share_click_type". Editing the value would produce a different key from
     * the one already emitted.
     */
    public static final String SHARE_PAGE_TPYE = "share_page_tpye";
    public static final String SHARE_PAGE_CHANNEL = "share_page_channel";
    public static final String SHARE_PAGE_CLICK_FROM = "share_page_click_from";
    public static final String SHARE_PAGE_CLICK_TPYE = "share_page_click_tpye";
    public static final String SHARE_PAGE_CLICK_CHANNEL = "share_page_click_channel";
    public static final String FILTER_TIME_CLICK = "filter_time_click";


    /**
     * These four codes are 0 to 3. They appear alongside SONG_DETAIL_VIEW_TYPE, whose key
     * "view_type" is also held by RECORD_PAGE_VIEW_TYPE, EDITORPAGE_VIEW_TYPE, SONGLIST_VIEW_TYPE
     * and ARTIST_DETAILPAGE_VIEW_TYPE. A reader of "view_type" alone cannot tell which of these
     * code sets was meant.
     */
    public static final int SONG_DETAIL_TYPE_SCROLL = 0;
    public static final int SONG_DETAIL_TYPE_TITLE = 1;
    public static final int SONG_DETAIL_TYPE_MORE = 2;
    public static final int SONG_DETAIL_TYPE_PUSH = 3;
    public static final String SONG_DETAIL_VIEW_TYPE = "view_type";
    public static final String SONG_ID = "song_id";

    public static final String EVENT_HELP_PAGE = "help_page";
    /**
     * APP_LAUNCH holds "applaunch", all lower case with no separator. It is distinct from
     * AppLaunchTime's "AppLaunchTime" further down.
     */
    public static final String APP_LAUNCH = "applaunch";

    /** Online-Monitor event action*/
    public static final String EVENT_MATCH_LOCAL_SONG = "match_local_song";
    /**
     * The value is snake_case like the event before it, "match_local_song", and differs from the
     * later camelCase Offline events.
     */
    public static final String EVENT_MODIFY_OFFLINE_HEART_COUNT = "modify_offline_heart_count";


    /* 数据埋点 */
    // 注册事件
    public static final String REGISTER_VIEW = "register_view";
    /**
     * REGISTER_SUCCESS and REGISTER_FAILURE hold "register_success" and "register_failure".
     * RegisterSuccess and RegisterFailture further down hold camelCase values, so they are
     * different events.
     */
    public static final String REGISTER_SUCCESS = "register_success";
    public static final String REGISTER_FAILURE = "register_failure";
    /**
     * QUICK_REGISTER and REGISTER are the Strings "0" and "1", not ints. They are not equal to the
     * int 0 or 1 and must be compared as strings.
     */
    public static final String QUICK_REGISTER = "0"; // 快速注册
    public static final String REGISTER = "1";
    public static final String REGISTER_AGREE_CLICK = "register_agree_click";
    public static final String REGISTER_OVER_CLICK = "register_over_click";
    public static final String LOGOUT_APP = "logout_app";

    public static final String AUDIO_ROUTE_CHANGE = "audio_route_change";
    /**
     * The two audio-route constants hold different values: "audio_route_change" and
     * "AudioRouteChange". Recorded data under one name will not show up under the other.
     */
    public static final String EVENT_AUDIO_ROUTE_CHANGE = "AudioRouteChange";

    // 启动事件
    public static final String BOOTPAGE_VIEW = "bootpage_view";
    public static final String LOGIN_VIEW = "login_view";
    public static final String LOGIN_CLICK = "login_click";
    public static final String RESET_CODE_VIEW = "reset_code_view";
    public static final String RESET_CODE_SURE_CLICK = "reset_code_sure_click";
    public static final String RESET_CODE_NEXT_CLICK = "reset_code_next_click";
    public static final String LOGIN_VERIFY_PHONE_SUCCESS = "login_verify_phone_success";
    public static final String FORGET_CODE_CLICK = "forget_code_click";

    public static final String DB_REGISTER_CLICK = "db_register_click";

    public static final String ISLOGIN = "islogin";

    /*播放器的播放类型*/
    public static final String PLAY_COMPLETE = "播完";
    /**
     * The values in this and the following content-type and share groups are Chinese text rather
     * than ASCII keys. Java holds them as UTF-16 strings, but any step that writes them out must
     * use a Unicode encoding to keep them intact.
     */
    public static final String PLAY_ERROR = "异常";

    public static final String RED_HEART = "红心";
    public static final String CANCEL_RED_HEART = "取消红心";

    // 内容类型
    public static final String SONG = "单曲";
    public static final String SONG_LIST = "歌单";
    public static final String ALBUM = "专辑";
    public static final String ARTIST = "艺术家";
    public static final String EDITOR = "编辑者";
    /**
     * WEB and TYPE are plain ASCII among the Chinese-valued content types. TYPE's "type" is also
     * the value of CLICK_TYPE and KEY_PUSH_CONTENT_TYPE.
     */
    public static final String WEB = "web";
    public static final String TYPE = "type";

    // 记录事件
    public static final String RECORD_PAGE_VIEW = "record_page_view";
    public static final String RECORD_PAGE_VIEW_TYPE = "view_type";
    public static final String RECORD_CLICK = "record_click";
    /**
     * The modifier order "final static public" has the same meaning as "public static final" used
     * elsewhere.
     */
    final static public String EVENT_UNLIKE = "unlike";
    /**
     * EVENT_SEARCH holds "search", the same value as PLAYER_TYPE_SEARCH. The two compare equal at
     * runtime.
     */
    final static public String EVENT_SEARCH = "search";

    public static final String DAILY_LOAD_TIME = "load_time";
    public static final String DAILY_OMNIBUS_VIEW = "daily_omnibus_view";
    public static final String DAILY_OMNIBUS_MORE_CLICK = "daily_omnibus_more_click";
    public static final String OMNIBUS_TIMELINE_VIEW = "omnibus_timeline_view";
    public static final String OMNIBUS_EDITOR_MANAGE_VIEW = "omnibus_editor_manage_view";


    public static final String SEARCH_PAGE_VIEW = "search_page_view";
    public static final String SEARCH_CLICK = "search_click";


    public static final String CLICK_TYPE = "type";
    public static final String CLICKID = "clickid";
    public static final String CLICK_COSMOS_ARTIST = "click_cosmos_artist";
    public static final String CLICK_COSMOS_CHANNEL = "click_cosmos_channel";
    public static final String WEIBO_CLICK = "weibo_click";
    public static final String WECHAT_CLICK = "wechat_click";
    /**
     * This value and the other My_ values start with a capital M, as in "My_click". Matching is
     * case-sensitive, so "my_click" would not match.
     */
    public static final String MY_CLICK = "My_click";
    public static final String SEARCH_NEXT_STEP = "search_next_step";
    public static final String SEARCH_ID = "id";
    public static final String SEARCH_CONTENT = "content";
    public static final String SEARCH_TYPE = "search_type";

    // 分享事件
    public static final String SHARE_CLICK = "share_click";
    public static final String SHARE_CLICK_CHANNEL = "share_click_channel";
    public static final String SHARE_CLICK_TYPE = "share_click_type";
    public static final String SHARE_CLICK_FROM = "share_click_from";

    public static final String SHARE_SUCCESS = "share_success";
    public static final String SHARE_SUCCESS_CHANNEL = "share_success_channel";
    public static final String SHARE_SUCCESS_FROM = "share_success_from";
    /**
     * Like SHARE_PAGE_TPYE, this value keeps "tpye". It sits beside SHARE_CLICK_TYPE, whose value
     * is spelled "type", so the click and success keys do not share a suffix.
     */
    public static final String SHARE_SUCCESS_TPYE = "share_success_tpye";

    /**
     * 播放的类型
     */
    public static final String PLAYER_TYPE = "player_type";
    public static final String PLAYER_TYPE_CHANNEL = "channel";
    public static final String PLAYER_TYPE_REDHEART = "redheart";
    public static final String PLAYER_TYPE_HISTORY = "history";
    public static final String PLAYER_TYPE_SONGLIST = "songlist";
    /**
     * PLAYER_TYPE_ALBUM holds "record", not "album". It differs from RECORD_ID's "record_id" and
     * RECORD_PAGE_VIEW's "record_page_view", which are separate values.
     */
    public static final String PLAYER_TYPE_ALBUM = "record";
    public static final String PLAYER_TYPE_SEARCH = "search";
    public static final String PLAYER_TYPE_SHARE = "share";
    /**
     * PLAYER_ROUTE, "player_route", is a key name placed among the player-type values.
     */
    public static final String PLAYER_ROUTE = "player_route";
    public static final String PLAYER_TYPE_USERDAILY = "userdaily";
    public static final String PLAYER_TYPE_ARTIST_PROGRAMME = "artistlist";
    // 未知播放来源
    public static final String PLAYER_TYPE_ARTIST_UNKNOW = "unkonw";

    // 开始播放次数
    public static final String PLAYER_RECORD = "player_record";
    // 播放的时长
    public static final String PLAYER_TIME = "player_time";
    /**
     * SWITCH_PLAYER_TIME holds "player_time", the same value as PLAYER_TIME, so the two are
     * indistinguishable in recorded data.
     */
    public static final String SWITCH_PLAYER_TIME = "player_time";

    // 播放器事件
    public static final String LISTENING_TIME = "listening_time"; //听歌时长

    /*频道event*/
    public static final String MY_PLAYBACK_RECORD_VIEW = "My_playback_record_view"; // 我的, 播放记录界面view
    public static final String REDHEART_CLICK = "redheart_click";
    public static final String SWITCH_CHANNEL = "switch_channel";
    /*歌曲信息的event*/
    // 歌词页面展示
    public static final String LYRICS_VIEW = "lyrics_view";
    public static final String SWITCH_SONG_CLICK = "switch_song_click";
    // 播放器更多操作次数
    public static final String SONG_MORE_CLICK = "song_more_click";
    // 播放器更多操作列表页面的展示
    public static final String SONG_DETAILPAGE_VIEW = "song_detailpage_view";
    public static final String SONG_DETAILPAGE_SONGLIST_VIEW = "song_detailpage_songlist_view";

    // 闪屏页面
    public static final String ADVERTISING_PAGE_VIEW = "advertising_page_view";
    public static final String ADVERTISING_PAGE_CLICK = "advertising_page_click";
    public static final String ABNORMAL_LOGIN_VIEW = "abnormal_login_view";

    public static final String REDHEART_CONTENT = "redheart_content";
    public static final String REDHEART_TYPE = "redheart_type";

    public static final String PROBLEM_FEEDBACK = "problem_feedback";

    public static final String BOOT_TIME = "boot_time";
    /**
     * BOOT_TIME, BOOT_LATITUDE and BOOT_LONGITUDE are only key names. Nothing here fixes the type
     * or units of the values stored under them.
     */
    public static final String BOOT_LATITUDE = "boot_latitude";
    public static final String BOOT_LONGITUDE = "boot_longitude";
    public static final String INSTALL_SOURCE = "install_source";
    public static final String GRADE_TO_APPSTORE = "grade_to_appstore";

    /**
     * The share-target labels mix Chinese text with the ASCII "QQ". Each is compared as an exact
     * string.
     */
    public static final String SHARE_DOUBAN = "豆瓣";
    public static final String SHARE_QQ = "QQ";
    public static final String SHARE_TIME_LINE = "朋友圈";
    public static final String SHARE_WEIBO = "微博";
    public static final String SHARE_WEIXIN = "微信";
    public static final String SHARE_URL = "链接";

    public static final String MHZ_CLASSIFYPAGE_VIEW = "MHz_classifypage_view";
    public static final String MHZ_CLASSIFYPAGE_CLICK = "MHz_classifypage_click";
    /**
     * MHZ_CLASSIFYPAGE_CLICK_LOCATION is only the plain key "location", without the MHz prefix
     * that the surrounding event names carry.
     */
    public static final String MHZ_CLASSIFYPAGE_CLICK_LOCATION = "location";
    public static final String MHZ_INFORMATION_VIEW = "MHz_information_view";
    public static final String MHZSONG_MORE_CLICK = "MHzsong_more_click";
    public static final String MHZSIMILAR_SONG_CLICK = "MHzsimilar_song_click";
    public static final String MHZPAGE_VIEW = "MHzpage_view";
    public static final String MHZ_MORE_POPUP = "MHz_more_popup";
    public static final String MHZ_SHARE_POPUP = "MHz_share_popup";
    public static final String MHZ_SWITCH_REMIND_VIEW = "MHz_switch_remind_view";

    public static final String NEWLY_BUILT_SONGLIST = "newly_built_songlist";
    public static final String JOIN_SONGLIST_SUCCESS = "join_songlist_success";

    /** 开源许可 **/
    public static final String OPEN_SOURCE_LICENSE = "open_source_license";
    public static final String SONGLIST_AUDITIONS_CLICK = "songlist_auditions_click";
    public static final String SONGLIST_POSTER_CLICK = "songlist_poster_click";

    public static final String MY_NO_LISTEN_VIEW = "My_no_listen_view";
    public static final String MY_SHARE_SONG_VIEW = "My_share_song_view";
    public static final String MY_SONGLIST_VIEW = "My_songlist_view";
    public static final String MY_ARTIST_VIEW = "My_artist_view";
    public static final String MY_RECORD_VIEW = "My_record_view";

    public static final String MY_EDITOR_VIEW = "My_editor_view";
    public static final String MY_REDHEART_SONGPAGE_VIEW = "My_redheart_songpage_view";

    // 编辑者页面
    public static final String EDITORPAGE_VIEW = "editorpage_view";
    public static final String EDITORPAGE_VIEW_TYPE = "view_type";
    /**
     * These editor-page codes are 0 to 2 and overlap numerically with SONG_DETAIL_TYPE_ and
     * FROM_TYPE_ codes, so a bare number does not say which set it belongs to.
     */
    public static final int EDITORPAGE_VIEW_TYPE_EDITOR_AVATAR = 0;
    public static final int EDITORPAGE_VIEW_TYPE_TIMELINE_EDITOR = 1;
    public static final int EDITORPAGE_VIEW_TYPE_MY_EDITOR = 2;
    public static final String EDITOR_ID = "editor_id";

    public static final String SONGLIST_PGC_VIEW = "songlist_PGC_view";
    public static final String SONGLIST_UGC_VIEW = "songlist_UGC_view";
    public static final String SONGLIST_USER_DAILY = "songlist_user_daily";
    public static final String SONGLIST_INTRO_VIEW = "songlist_intro_view";
    public static final String SONGLIST_ID = "songlist_id";
    public static final String SONGLIST_LOCATION = "songlist_location";
    /**
     * SONGLIST_VIEW_TYPE is one of five fields that hold "view_type".
     */
    public static final String SONGLIST_VIEW_TYPE = "view_type";

    public static final String MY_SET_VIEW = "My_set_view";              // 我的，设置界面view
    public static final String MY_SET_CLICK = "My_set_click";            // 我的，设置界面点击次数
    public static final String MY_SET_LOGIN_CLICK = "My_set_login_click";      // 我的，设置界面点击登录次数
    public static final String MY_SET_LOGOUT_CLICK = "My_set_logout_click";    // 我的，设置界面点击登出次数
    public static final String MY_SET_PUSH_CLICK = "My_set_push_click";       // 我的，设置界面点击消息推送次数
    public static final String MY_SET_WBC_CLICK = "My_set_wbc_click";
    public static final String MY_SET_USE_DATA_LISTEN_CLICK = "My_set_use_data_listen_click"; // 我的，设置界面用数据听歌
    public static final String MY_SET_AUTOPLAY_CLICK = "My_set_autoplay_click";  // 我的，设置界面检测到Wi-Fi自动播放
    public static final String MY_SET_DISSOUTION_FACEID = "My_set_dissoution_faceid";
    public static final String MY_SET_CLEAN_CACHING = "My_set_clean_caching";    // 我的，设置界面清理缓存
    public static final String MY_SET_PROBLEM_FEEDBACK = "My_set_problem_feedback"; // 我的，设置界面问题反馈
    public static final String MY_SET_PROBLEM_VIEW = "My_set_problem_view";    // 我的，设置界面问题反馈界面view
    public static final String MY_SET_TIME_OFF_CLICK = "My_set_time_off_click";  // 我的，设置界面定时关闭
    public static final String MY_SET_ABOUT = "My_set_about";             // 我的，设置界面关于我们
    public static final String MY_MORE_CLICK = "My_more_click";           // 我的，电台、歌单更多

    /**
     * MESSAGE_INFO and CLICK_MESSAGE_INFO both hold "message_info". Likewise, CLICK_PUSH_CHANNEL
     * and CLICK_PUSH_SERVER repeat PUSH_CHANNEL and PUSH_SERVER.
     */
    public static final String MESSAGE_INFO = "message_info";

    // 推送
    public static final String PUSH_CLICK = "push_click";
    public static final String PUSH_POP = "push_pop";
    public static final String PUSH_FROM = "push_from";
    public static final String PUSH_REASON = "push_reason";
    public static final String PUSH_CHANNEL = "push_channel";
    public static final String PUSH_SERVER = "push_server";
    public static final String PUSH_CONTENT_VIEW = "push_content_view";
    public static final String PUSH_CONTENT_CLICK = "push_content_click";
    public static final String KEY_PUSH_CONTENT_ID = "id";
    public static final String KEY_PUSH_CONTENT_TYPE = "type";
    public static final String CLICK_MESSAGE_INFO = "message_info";
    public static final String CLICK_PUSH_CHANNEL = "push_channel";
    public static final String CLICK_PUSH_SERVER = "push_server";
    /**
     * The push content codes run from 0 to 6, the same range as FROM_TYPE_0 through FROM_TYPE_6. A
     * value of 3, for example, is PUSH_TYPE_SONG here and FROM_TYPE_3 there.
     */
    public static final int PUSH_TYPE_SONG_LIST = 0;
    public static final int PUSH_TYPE_SONG_LIST_PGC = 1;
    public static final int PUSH_TYPE_MHZ = 2;
    public static final int PUSH_TYPE_SONG = 3;
    public static final int PUSH_TYPE_ARTIST = 4;
    public static final int PUSH_TYPE_ALBUM = 5;
    public static final int PUSH_TYPE_WEB = 6;

    public static final String RECORD_ID = "record_id";

    // 艺术家详情页
    public static final String ARTIST_DETAILPAGE_VIEW = "artist_detailpage_view";
    /**
     * ARTIST_DETAILPAGE_VIEW_TYPE is another field holding "view_type".
     */
    public static final String ARTIST_DETAILPAGE_VIEW_TYPE = "view_type";
    public static final String ARTIST_DETAILPAGE_SONGLIST_LOAD = "artist_detailpage_songlist_load";
    public static final String ARTIST_DETAILPAGE_RECORDLIST_LOAD = "artist_detailpage_recordlist_load";
    public static final String ARTIST_DETAILPAGE_SIMILAR_ARTISTLIST_LOAD = "artist_detailpage_similar_artistlist_load";
    public static final String ARTIST_ID = "artist_id";

    /**
     * From here through RedheartlistEnteredAlbumPage, each field's name is exactly its value. For
     * example, MyFavArtistEntry holds "MyFavArtistEntry", so a field can be searched for directly
     * as the event name.
     */
    public static final String MyFavArtistEntry = "MyFavArtistEntry";
    public static final String ArtistPageSonglistPlayed = "ArtistPageSonglistPlayed";
    public static final String ArtistPageMHzPlayed = "ArtistPageMHzPlayed";

    public static final String ArtistPageShare = "ArtistPageShare";
    public static final String ArtistPageSelectSimilarArtist = "ArtistPageSelectSimilarArtist";
    public static final String ArtistPageLike = "ArtistPageLike";
    public static final String ArtistPageSwitchToMHzPage = "ArtistPageSwitchToMHzPage";
    public static final String LikedArtistEnteredArtistPage = "LikedArtistEnteredArtistPage";
    public static final String ArtistPageEnteredAlbumPage = "ArtistPageEnteredAlbumPage";
    public static final String SongPageEnteredAritstPage = "SongPageEnteredAritstPage";
    public static final String AlbumPageEnteredArtistPage = "AlbumPageEnteredArtistPage";
    public static final String PlayEnteredArtistPage = "PlayEnteredArtistPage";
    public static final String PlayExpandEnteredArtistPage = "PlayExpandEnteredArtistPage";
    public static final String SearchResultEnteredAlbumPage = "SearchResultEnteredAlbumPage";
    public static final String SearchEnteredSongPage = "SearchEnteredSongPage";
    public static final String AlbumPageSongExpand = "AlbumPageSongExpand";
    public static final String AlbumPageShare = "AlbumPageShare";
    public static final String AlbumPageOfflineAll = "AlbumPageOfflineAll";
    public static final String AlbumPageCollect = "AlbumPageCollect";
    public static final String AlbumPageUncollect = "AlbumPageUncollect";
    public static final String AlbumPageSimilarSelected = "AlbumPageSimilarSelected";
    public static final String AlbumPagePlayAll = "AlbumPagePlayAll";
    public static final String AlbumPageShowIntro = "AlbumPageShowIntro";
    public static final String OfflineAlbum = "OfflineAlbum";
    public static final String PlayEnteredSongPage = "PlayEnteredSongPage";
    public static final String PlayExpandEnteredAlbumPage = "PlayExpandEnteredAlbumPage";
    public static final String PlayExpandEnteredSongPage = "PlayExpandEnteredSongPage";
    public static final String SongPageEnteredAlbumPage = "SongPageEnteredAlbumPage";
    public static final String SongPageLyrics = "SongPageLyrics";
    public static final String SongPageSelectRelatedSonglist = "SongPageSelectRelatedSonglist";
    public static final String SongPageMHzPlayed = "SongPageMHzPlayed";
    public static final String SongPageShare = "SongPageShare";
    public static final String SongPageRedheart = "SongPageRedheart";
    public static final String SongPageOffline = "SongPageOffline";
    public static final String PlaylistEnteredAlbumPage = "PlaylistEnteredAlbumPage";
    public static final String PlaylistEnteredSongPage = "PlaylistEnteredSongPage";
    public static final String OfflinePlaylistEnteredSongPage = "OfflinePlaylistEnteredSongPage";
    public static final String RedheartlistEnteredAlbumPage = "RedheartlistEnteredAlbumPage";
    /**
     * The USER_GUIDE_ fields break that pattern: their names are upper case with underscores,
     * while their values are camelCase, such as "UserGuideStart".
     */
    public static final String USER_GUIDE_START = "UserGuideStart";
    public static final String USER_GUIDE_START_BY_CLICK = "UserGuideStartByClick";
    public static final String USER_GUIDE_SEARCH = "UserGuideSearch";
    public static final String USER_GUIDE_GUESS = "UserGuideGuess";
    public static final String USER_GUIDE_LIKE_FROM_SEARCH = "UserGuideLikeFromSearch";
    public static final String USER_GUIDE_LIKE_FROM_GUESS = "UserGuideLikeFromGuess";
    public static final String USER_GUIDE_UNLIKE = "UserGuideUnlike";
    public static final String USER_GUIDE_QUIT = "UserGuideQuit";
    public static final String USER_GUIDE_FINISH = "UserGuideFinish";

    public static final String OfflineSonglistEntry = "OfflineSonglistEntry";
    public static final String OfflineSonglistQuickstart = "OfflineSonglistQuickstart";
    public static final String OfflineRedheartEntry = "OfflineRedheartEntry";
    public static final String OfflineRedheartQuickstart = "OfflineRedheartQuickstart";
    public static final String OfflineAllEntry = "OfflineAllEntry";
    public static final String OfflineAllQuickstart = "OfflineAllQuickstart";
    /**
     * The three OfflineMHzSelect fields differ only by the number in the name and value: 20, 10
     * and 30, listed in that order.
     */
    public static final String OfflineMHzSelect20 = "OfflineMHzSelect20";
    public static final String OfflineMHzSelect10 = "OfflineMHzSelect10";
    public static final String OfflineMHzSelect30 = "OfflineMHzSelect30";
    public static final String OfflineMHzQuickstart = "OfflineMHzQuickstart";
    public static final String OfflineMHzSwitchOn = "OfflineMHzSwitchOn";
    public static final String OfflineMHzSwitchOff = "OfflineMHzSwitchOff";
    public static final String OfflineMHzRefresh = "OfflineMHzRefresh";

    public static final String OfflineStatusEntry = "OfflineStatusEntry";
    /**
     * OfflineError holds "Offline-Error", with a hyphen that the field name lacks. It is the only
     * value in this block that does not equal its field name.
     */
    public static final String OfflineError = "Offline-Error";

    public static final String RedheartSwitchToSeq = "RedheartSwitchToSeq";
    public static final String RedheartSwitchToRandom = "RedheartSwitchToRandom";
    public static final String RedheartPlayOnDemand = "RedheartPlayOnDemand";
    public static final String RedheartPlayAll = "RedheartPlayAll";
    public static final String RedheartOfflineEntry = "RedheartOfflineEntry";
    public static final String RedheartOfflinePickStart = "RedheartOfflinePickStart";
    public static final String RedheartOfflineRandomEntry = "RedheartOfflineRandomEntry";
    public static final String RedheartOfflineRandomStart = "RedheartOfflineRandomStart";
    public static final String RedheartOfflineAll = "RedheartOfflineAll";
    public static final String RedheartTabEntry = "RedheartTabEntry";

    /**
     * AppLaunchTime holds "AppLaunchTime" and is separate from APP_LAUNCH's "applaunch".
     */
    public static final String AppLaunchTime = "AppLaunchTime";
    public static final String LoadSingleSongSuccess = "LoadSingleSongSuccess";
    public static final String LoadSingleSongFailure = "LoadSingleSongFailure";
    public static final String AudioLoadSongsSuccess = "AudioLoadSongsSuccess";
    public static final String AudioLoadSongsFailure = "AudioLoadSongsFailure";
    public static final String AudioLoadSongsTimeout = "AudioLoadSongsTimeout";

    /**
     * LoginSuccess and LoginFailture hold exactly their field names, "Failture" included. They are
     * separate from the snake_case login events above.
     */
    public static final String LoginSuccess = "LoginSuccess";
    public static final String LoginFailture = "LoginFailture";

    public static final String RegisterSuccess = "RegisterSuccess";
    public static final String RegisterFailture = "RegisterFailture";

    public static final String HotAlbumShowed = "HotAlbumShowed";
    public static final String HotAlbumClicked = "HotAlbumClicked";
    public static final String SubmarineShow = "SubmarineShow";
    public static final String SubmarineOpen = "SubmarineOpen";

    public static final String MyTabEntry = "MyTabEntry";
    public static final String MyOfflineEntry = "MyOfflineEntry";
    public static final String MyCollectionEntry = "MyCollectionEntry";
    public static final String MyCollectionAlbumTabEntry = "MyCollectionAlbumTabEntry";
    public static final String MyCollectionSonglistTabEntry = "MyCollectionSonglistTabEntry";
    public static final String MyCollectionAlbumSelected = "MyCollectionAlbumSelected";
    public static final String MyCollectionSongListSelected = "MyCollectionSongListSelected";
    public static final String MyCollectionMHzSelected = "MyCollectionMHzSelected";

    /**
     * UNLOCK_PRIVATEMHZ_POPUP has an upper-case name but a mixed-case value,
     * "unlock_privateMHz_popup", so the name does not match the value.
     */
    public static final String UNLOCK_PRIVATEMHZ_POPUP = "unlock_privateMHz_popup";

    public static final String LoadRedheartSonglistDataSuccess = "LoadRedheartSonglistDataSuccess";
    public static final String LoadRedheartSonglistDataFailure = "LoadRedheartSonglistDataFailure";
    public static final String LoadPlayerCoverSuccess = "LoadPlayerCoverSuccess";
    public static final String LoadPlayerCoverFailure = "LoadPlayerCoverFailure";
    public static final String LoadRedheartSonglistSuccess = "LoadRedheartSonglistSuccess";
    public static final String LoadRedheartSonglistFailure = "LoadRedheartSonglistFailure";

    /**
     * EVENT_DISPLAY_AD holds "display_ad". The EVENT_ prefix is again not part of the value.
     */
    public static final String EVENT_DISPLAY_AD = "display_ad";
    /**
     * MHZ_UNLIKE_CLICK holds "MHz_unlike_click", a distinct value from EVENT_UNLIKE's "unlike".
     */
    public static final String MHZ_UNLIKE_CLICK = "MHz_unlike_click";
}
