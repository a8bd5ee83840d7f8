/*
 * Gives the app one shared publish/subscribe channel by handing out greenrobot EventBus's
 * process-wide default instance, and defines the int event ids and String keys that senders and
 * receivers agree on. A sender posts a BusEvent holding an id and an optional Bundle on the bus
 * from getInstance(), and subscribers for BusEvent on that same default bus receive it and branch
 * on eventId. The class keeps no state beyond constants, so nothing has to be set up or called in
 * any order before use.
 */
package com.talderex.radio.utils;

import android.os.Bundle;

import de.greenrobot.event.EventBus;

/*
 * 应用用于传递消息的总线  观察者模式
 * 基于 EventBus 的默认实例，消息 id 定义在本类中，
 * 需要携带数据时使用 BusEvent 传递 Bundle
 */

public class FMBus {

    /**
     * A String constant, unlike the int ids below, so it cannot be passed as an eventId.
     */
    public static final String BUS_KEY_SONG_RELATE_INFO = "bus_key_song_relate_info";

    //传递的专辑信息
    public static final String BUS_KEY_ALBUM = "bus_key_album";

    /**
     * Returns EventBus.getDefault() on every call, so all callers share one bus; a subscriber
     * registered on any other EventBus instance would never see events posted through here.
     */
    public static EventBus getInstance() {
        return EventBus.getDefault();
    }

    /**
     * Event ids stored in BusEvent.eventId. They are not declared in numeric order, but each int
     * value in this class belongs to only one constant, so a receiver can switch on eventId. A new
     * id must use a number not yet taken, such as 102, or two events would be indistinguishable.
     */
    public static final int BUS_ID_WATCH_ADD_RED_HEART = 10;
    public static final int BUS_ID_CHANNEL_NAME_CHANGE = 96;
    /**
     * Despite the KEY prefix this is an int, so it serves as an event id like the BUS_ID_ values
     * and not as a Bundle key.
     */
    public static final int BUS_KEY_SNED_PROGRAMMES = 73;
    public static final int BUS_ID_PLAY_FROM_RANDOM = 87;
    public static final int BUS_ID_PLAY_OF_PROGRAMME = 88;
    public static final int BUS_KEY_CHANNEL_MODE_CHANGED = 89;
    public static final int BUS_KEY_CHANNEL_LIST_STATUS_CHANGED = 90;
    //更新Banner
    public static final int BUS_KEY_GET_BANNER = 91;
    public static final int BUS_KEY_QQ_AUTH = 92;
    public static final int BUS_KEY_QQ_BUY_FINISH = 93;
    public static final int BUS_ID_OPEN_PLAYING_INFO = 94;
    public static final int BUS_ID_UPDATE_FOLLOW_ARTIST = 95;
    public static final int BUS_ID_MAKE_SONG_LIST_SORTED = 98;
    public static final int BUS_ID_UNCOLLECT_SONG_LIST = 97;
    public static final int BUS_ID_COLLECT_SONG_LIST_SORTED = 99;
    public static final int BUS_ID_UPDATE_MAKE_SONG_List_ITEM = 101;
    public static final int BUS_ID_DELETE_SONG_FROM_LIST = 100;
    public static final int BUS_ID_PRO_CHANGE = 111;
    public static final int BUS_ID_BATCH_ADD_RED_HEART = 72;
    public static final int BUS_ID_UPDATE_LIST_SONG_FAV_STATUS = 86;
    public static final int BUS_ID_UPDATE_CHANNEL_SONG_FAV_STATUS = 85;
    public static final int BUS_ID_UPDATE_MAKE_FAV_SONG_COUNT = 84;
    public static final int BUS_ID_EDITOR_COLLECT = 82;
    public static final int BUS_ID_EDITOR_UNCOLLECT = 83;
    public static final int BUS_ID_PART_PLAY_COMPLETE = 79;
    public static final int BUS_ID_PART_PLAY_ERROR = 80;
    public static final int BUS_ID_PART_PLAY_STOP = 81;
    /**
     * Ids without the BUS_ prefix, such as the NET_STATUS_ and CURRENT_PLAY_ ones, are ordinary
     * event ids in the same number space.
     */
    public static final int BUS_ID_ADD_SONGS_TO_LIST = 70;
    public static final int BUS_ID_DELETE_SONGS_FROM_LIST = 71;
    public static final int BUS_ID_DELETE_SONG_LIST = 69;
    public static final int BUS_ID_PLAYER_RESTROE = 75;
    public static final int BUS_ID_EDIT_SONG_LIST = 68;
    public static final int BUS_ID_MAKE_SONG_LIST = 65;
    public static final int BUS_ID_CLOSE_TEMP_SONG_LIST = 64;
    public static final int BUS_ID_SONG_LIST_CLEAR = 63;
    public static final int BUS_ID_WILL_PLAY = 62;
    public static final int BUS_ID_PLAYER_PLAY_ERROR = 61;
    public static final int BUS_ID_PLAY_NET_NONE = 60;
    public static final int BUS_ID_PLAY_MOBILE_NET_CLOSED = 59;
    public static final int CURRENT_PLAY_ORDER_CHANGE = 58;
    public static final int CURRENT_PLAY_SONG_CHANGE = 57;
    public static final int BUS_ID_SONG_LIST_CHANGE = 56;
    public static final int NET_STATUS_NONE = 55;
    public static final int NET_STATUS_MOBILE = 54;
    public static final int NET_STATUS_WIFI = 53;
    public static final int BUS_ID_SKIP_ERROR_SONG = 52;
    public static final int BUS_ID_USER_MAKE_LIST_EMPTY = 66;
    public static final int BUS_ID_META_CHANGE = 51;
    public static final int BUS_ID_USER_MAKE_LIST_NOT_EMPTY = 67;
    public static final int BUS_ID_SCROLL_TO_BOTTOM = 50;
    public static final int BUS_ID_CHANNEL_DATA_PREPARED = 49;
    public static final int BUS_ID_PLAYER_PAUSE = 48;
    public static final int BUS_ID_PLAYER_PREPARED = 47;
    public static final int BUS_ID_PLAYER_PREPARING = 46;
    public static final int BUS_ID_PLAYER_COMPLETE = 45;
    public static final int BUS_ID_PLAYER_START = 44;
    public static final int BUS_ID_WEB_APP_READY = 43;
    public static final int BUS_ID_SHOW_LYRIC = 42;
    public static final int BUS_ID_SHOW_ALBUM_INFO = 41;
    public static final int BUS_ID_PERSONAL_MHZ_OFFLINE_STATE_CHANGE = 34;
    public static final int BUS_ID_SHOW_RATE_DIALOG = 35;
    public static final int BUS_ID_CHANGE_TO_OFFLINE = 33;
    public static final int BUS_ID_WECHAT_AUTHORIZE_CALLBACK = 31;
    public static final int BUS_ID_PERSONAL_MHZ_SONG_OFFLINE_CALLBACK = 32;
    public static final int BUS_ID_INTENT_TO_RED_HEART_TAB = 30;
    public static final int BUS_ID_NO_SONG_CAN_PLAY = 29;
    public static final int BUS_ID_CHANGE_OFFLINE_PERSONAL_MHZ = 28;
    public static final int BUS_ID_CAMERA_SUCCESS = 27;
    public static final int BUS_ID_DELETE_SONG_NOTIFY = 24;
    public static final int BUS_ID_WATCH_CANCEL_RED_HEART = 11;

    /**
     * The WATCH ids occupy 0 to 3 and 8 to 15, so any new id must avoid those numbers as well.
     */
    public static final int BUS_ID_SWITCH_TO_FIRST_ITEM = 1;
    public static final int BUS_ID_WATCH_GET_COVER = 2;
    public static final int BUS_ID_PLAYED_NUM_CHANGED = 38;
    /**
     * At 223 this is the highest id in the class.
     */
    public static final int BUS_EVENT_LOGIN_VERIFY_PHONE_SUCCESS = 223;
    public static final int BUS_ID_USER_INFO_REFRESHED = 37;
    public static final int BUS_ID_SINGLE_SONG_RED_HEART_CHANGED = 3;
    public static final int BUS_ID_REFRESH_RED_HEART_FROM_SERVER = 26;
    public static final int BUS_ID_CLOSE_SLIDING_FRAGMENT = 25;
    public static final int BUS_ID_MY_COLLECT_TAB_CLICK = 23;
    public static final int BUS_ID_MAIN_TAB_CLICK = 22;
    public static final int BUS_ID_PAUSE_BUTTON_CLICK = 21;
    public static final int BUS_ID_PLAY_ORDER_CHANGE = 20;
    public static final int BUS_ID_ACCOUNT_CHANGE = 18;
    public static final int BUS_ID_WATCH_PLAY = 9;
    public static final int BUS_ID_WATCH_PAUSE = 8;

    public static final int BUS_ID_WATCH_GET_LYRIC = 13;
    public static final int BUS_ID_WATCH_CHANNEL_CHANGE = 14;
    public static final int BUS_ID_WATCH_GET_CURRENT = 15;
    public static final int BUS_ID_WATCH_NEXT = 12;
    public static final int BUS_ID_WATCH_APP_START = 0;
    /**
     * These four ids use the range 211 to 214.
     */
    public static final int BUS_ID_MY_SPIN_SONG_END = 214;
    public static final int BUS_ID_MY_SPIN_HIDE_LOADING_DIALOG = 213;
    public static final int BUS_ID_MY_SPIN_SHOW_LOADING_DIALOG = 212;
    public static final int BUS_ID_MY_SPIN_NET_ERROR = 211;
    /**
     * A String constant placed among the ids; it is not an event id.
     */
    public static final String ACCOUNT_IS_LOGIN = "ACCOUNT_IS_LOGIN";


    /**
     * The download and profile ids fill 215 to 222 without gaps.
     */
    public static final int BUS_ID_SONG_DOWNLOAD_COMPLETED = 215;
    public static final int BUS_ID_SONG_DOWNLOAD_PROGRESS = 216;
    public static final int BUS_ID_SONG_DOWNLOAD_STATE_CHANGE = 217;
    public static final int BUS_ID_SONG_DOWNLOAD_CLEAR = 218;
    public static final int BUS_ID_UPDATE_USER_NAME = 219;
    public static final int BUS_ID_UPDATE_AVATAR = 220;
    public static final int BUS_ID_ALL_SONGS_DOWNLOAD_COMPLETED = 221;
    public static final int BUS_ID_UPDATE_RED_HEART_SONGS = 222;

    /**
     * The message object posted on the bus. Both fields are public and mutable, and EventBus hands
     * the same posted instance to every subscriber, so a receiver that changes eventId or data
     * changes what receivers called after it see.
     */
    public static class BusEvent {
        public int eventId;
        public Bundle data;

        public BusEvent(int eventId, Bundle data) {
            this.eventId = eventId;
            this.data = data;
        }

        /**
         * Use this for id-only events; data is null, so a receiver must null-check data before
         * reading any key from it.
         */
        public BusEvent(int eventId) {
            this.eventId = eventId;
            this.data = null;
        }

    }

    /**
     * The private constructor prevents instances, since every member is static.
     */
    private FMBus() {

    }
}
