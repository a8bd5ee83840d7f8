/*
 * Holds the app-wide constants as public static finals: server hosts and paths, the registration
 * query string, intent actions and extra keys, dialog and activity request and result codes,
 * numeric error codes, JSON keys and storage limits. The class has no methods, and other code
 * reads these fields directly.
 */
package fm.douban;

import android.os.Build;

@SuppressWarnings("deprecation")
public class Consts {

    public static final String DOUBAN = "http://www.talderex.com";
    public static final String DOUBAN_COOKIE = "dbcl2";
    public static final String FM_HOST = "douban.fm";

    public static final String HOST = "www.talderex.com";

    public static final String HELP_PATH = "/j/app/help";

    public static final String REGISTER_PATH = "/j/app/register";
    public static final String APP_NAME = "radio_android";
    public static final String API_HOST = "www.talderex.com";
    public static final String HELP_URL = "http://douban.fm/support/";

    public static final Build.VERSION version = new Build.VERSION();
    public static final int VERSION_CODE = 611;
    /**
     * Decimal text of VERSION_CODE, so "611"; both register argument strings below are built from
     * it.
     */
    public static final String VERSION = Integer.toString(VERSION_CODE);
    /**
     * Gives "?app_name=radio_android&version=611"; REGISTER_ARGS_EN is the same string with
     * "&lang=en" appended.
     */
    public static final String REGISTER_ARGS = "?app_name=" + APP_NAME + "&version=" + VERSION;
    public static final String REGISTER_ARGS_EN = "?app_name=" + APP_NAME + "&version=" + VERSION
            + "&lang=en";

    public static final String KEY_STATE = "state";

    /**
     * Dialog
     */
    public static final int DIALOG_SUBMIT = 1001;
    /**
     * OFFLINE_STATE shares 1002 with REQUEST_LOGIN_HEART, and DIALOG_SUBMIT shares 1001 with
     * REQUEST_LOGIN, so a handler must know which group a code comes from.
     */
    public static final int OFFLINE_STATE = 1002;
    /**
     * Activity request and result codes.
     */
    public static final int REQUEST_LOGIN = 1001;
    public static final int REQUEST_LOGIN_HEART = 1002;
    public static final int REQUEST_SELECT_CHANNEL = 1003;
    public static final int REQUEST_BIND_EMAIL = 3003;
    /**
     * Result codes sit in the 2000 range, apart from the 1000-range request codes and
     * REQUEST_BIND_EMAIL at 3003.
     */
    public static final int RESULT_LOGIN = 2001;
    public static final int RESULT_CHANNEL_SWTICHED = 2002;
    public static final int RESULT_OFFLINE_PLAY = 2003;

    /**
     * Keys for intent extras and saved state; the writer and the reader of an extra must use the
     * same key.
     */
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_RESOURCE_ID = "resource_id";
    public static final String CHANNEL_TO = "channel_to";
    public static final String CHANNEL_NOW = "channel_now";
    public static final String KEY_PICTURE = "picture";
    public static final String OFFLINE_PICTURE = "offline_picture";
    public static final String ACTION_SHARE_DONE = "fm.douban.action_share_done";

    public static final String KEY_SHARE_SOURCE = "share_source";
    public static final String KEY_SHARE_CONTENT = "share_content";

    public static final String KEY_START = "start";
    public static final String KEY_START_ALARM = "start_alarm";
    public static final String KEY_START_URL = "start_url";

    public static final String KEY_RADIO_PERCENT = "radio_percent";
    public static final String KEY_RADIO_PROGRESS = "radio_progress";
    public static final String KEY_RADIO_POSITION = "radio_position";
    public static final String KEY_RADIO_SONG_URL = "radio_url";
    public static final String KEY_RADIO_USER_SCOPE = "user_scope";
    public static final String KEY_RADIO_TOTAL_SIZE = "radio_total_size";

    public static final String NETWORK_STATE = "online_or_not";
    public static final String HAS_REPORT_PRO_EXPIRED = "report_pro_expired";

    public static final String WEBVIEW_URL = "";
    public static final String WEBVIEW_TITLE = "";
    public static final String KEY_PRO_EXPIRED = "pro_expired";

    public static final String KEY_CMD = "cmd";
    /**
     * KEY_ERROR holds the same text as JSON_ERR below.
     */
    public static final String KEY_ERROR = "err";
    /**
     * Action names are FmApp.PACKAGE_NAME followed by a fixed suffix, for example the package name
     * plus ".intent.RADIO_STATE".
     */
    public static final String INTENT_RADIO_SERVICE = FmApp.PACKAGE_NAME + ".intent.RADIO_SERVICE";
    public static final String INTENT_RADIO_COMMAND = FmApp.PACKAGE_NAME + ".intent.RADIO_COMMAND";
    public static final String INTENT_RADIO_ERROR = FmApp.PACKAGE_NAME + ".intent.RADIO_ERROR";
    public static final String INTENT_RADIO_STATE = FmApp.PACKAGE_NAME + ".intent.RADIO_STATE";
    public static final String INTENT_TASK_STATE = FmApp.PACKAGE_NAME + ".intent.TASK_STATE";
    public static final String INTENT_RADIO_PROGRESS = FmApp.PACKAGE_NAME
            + ".intent.RADIO_PROGRESS";

    /**
     * ERROR_OK is 0 and ERROR_UNKNOWN is -1, and the rest count up from 1. The numbering skips 16
     * and 17, so ERROR_SWITCH_OFFLINE is 18.
     */
    public static final int ERROR_UNKNOWN = -1;
    public static final int ERROR_OK = 0;
    public static final int ERROR_TIME_OUT = 1;
    public static final int ERROR_NO_HOST = 2;
    public static final int ERROR_NO_WIFI = 3;
    public static final int ERROR_NO_NETWORK = 4;
    public static final int ERROR_EXPIRED = 5;
    public static final int ERROR_VERSION_LOW = 6;
    public static final int ERROR_INVALID_TOKEN = 7;
    public static final int ERROR_HAS_UPDATE = 8;
    public static final int ERROR_PARSE_JSON = 9;
    public static final int ERROR_HEADSET_UNPLUG = 10;
    public static final int ERROR_NO_OFFLINE_SONG = 11;
    public static final int ERROR_NO_ONLINE_SONG = 12;
    public static final int ERROR_OFFLINE_SWITCH_CHANNEL = 13;
    public static final int ERROR_DEADLY = 14;
    public static final int ERROR_NET_CONNECT = 15;
    public static final int ERROR_SWITCH_OFFLINE = 18;
    public static final int ERROR_OFFLINE_FORBIDDEN = 19;
    public static final int ERROR_USING_WAP = 20;
    /**
     * the limit where a sdcard assumed to be enough to play songs offline
     */
    public static final int AVAILABLE_SDCARD_STORAGE_LIMIT = 6;

    /**
     * json keys.
     */
    public static final String JSON_ERR = "err";
    public static final String JSON_R = "r";

    public static final String INTENT_EXTRA_URL = "url";
    /**
     * 6 * 1024 * 1024 = 6,291,456 bytes, evaluated as an int constant.
     */
    public static final int MAX_MP3_SIZE = 6 * 1024 * 1024;
    /**
     * SONG_STORE_SIZE_PRO is three times SONG_STORE_SIZE (300 against 100).
     */
    public static final int SONG_STORE_SIZE = 100;
    public static final int SONG_STORE_SIZE_PRO = 300;
    public static final int CHECK_DAY_OFFSET = 0;

}
