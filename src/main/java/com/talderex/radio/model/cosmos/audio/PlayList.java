/*
 * Contract for a playable list: implementations expose a title, a numeric id, the songs, a source
 * id and type, and an int list type drawn from the constants below.
 */
package com.talderex.radio.model.cosmos.audio;

import com.talderex.radio.apimodel.Songs;

import java.util.List;

public interface PlayList {
    /**
     * Interface fields are implicitly public static final, and these type codes are not
     * contiguous, so test a value against the named constants rather than a numeric range.
     */
    public static final int PLAYBACKLIST_TYPE_UNKNOWN = -1;
    public static final int PLAYBACKLIST_TYPE_MHZ = 0;
    public static final int PLAYBACKLIST_TYPE_SONG_LIST = 1;
    public static final int PLAYBACKLIST_TYPE_COLLECT_MHZ = 6;
    public static final int PLAYBACKLIST_TYPE_COLLECT_SONG_LIST = 7;
    public static final int PLAYBACKLIST_TYPE_COLLECT_ALBUM = 8;
    public static final int PLAYBACKLIST_TYPE_RED_HEART = 10;
    public static final int PLAYBACKLIST_TYPE_SHARE = 12;
    public static final int PLAYBACKLIST_TYPE_USER_DAILY = 14;
    public static final int PLAYBACKLIST_TYPE_MY_PLAY_HISTORY = 16;
    public static final int PLAYBACKLIST_TYPE_ALBUM_ONLINE = 17;
    public static final int PLAYBACKLIST_TYPE_USER_MAKE = 18;
    public static final int PLAYBACKLIST_TYPE_SELECTED_SONGS = 19;
    public static final int PLAYBACKLIST_TYPE_MY_BAN_SONGS = 20;
    public static final int PLAYBACKLIST_TYPE_SINGLE_SONG = 21;
    public static final int PLAYBACKLIST_TYPE_SONG_LIST_AUTO = 22;

    /**
     * PLAY_LIST_ID_RED_HEART and PLAY_LIST_ID_PERSONAL_MHZ both equal 0, so one switch cannot use
     * both as case labels, and an id of 0 on its own cannot tell them apart.
     */
    public static final int PLAY_LIST_ID_RED_HEART = 0;
    public static final int PLAY_LIST_ID_BAN_SONG = 1;
    public static final int PLAY_LIST_ID_PLAY_HISTORY = 2;
    public static final int PLAY_LIST_ID_SELECTED_SONGS = 3;
    public static final int PLAY_LIST_ID_SHARE = 4;
    public static final int PLAY_LIST_ID_SELECTED_MHZ = 10;
    public static final int PLAY_LIST_ID_PERSONAL_MHZ = 0;


    String getPlayListTitle();

    int getPlayListId();

    List<Songs.Song> getPlayListSongs();

    String getSrcId();

    String getSrcType();

    int getPlayListType();
}
