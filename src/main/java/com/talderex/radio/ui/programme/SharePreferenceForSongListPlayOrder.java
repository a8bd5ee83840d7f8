/*
 * Keeps the song-list play order (default, random or single) as an int in shared preferences under
 * one key. setOrder writes the value, posts a play-order-change event on FMBus, then has
 * ServiceUtils reset the next track, in that order. getOrder reads the value back and gives
 * ORDER_DEFAULT when nothing is stored. Every working method is static, so the lazily created
 * singleton holds no state that they use.
 */
package com.talderex.radio.ui.programme;

import com.talderex.radio.FMApp;
import com.talderex.radio.utils.FMBus;
import com.talderex.radio.utils.ServiceUtils;
import com.talderex.radio.utils.SharedPreferenceUtils;

public class SharePreferenceForSongListPlayOrder {

    public static final int ORDER_DEFAULT = 0;
    public static final int ORDER_RANDOM = 1;
    public static final int ORDER_SINGLE = 2;

    private static final String SONG_LIST_ORDER_KEY = "SONG_LIST_ORDER_KEY";

    private static SharePreferenceForSongListPlayOrder instance;

    private String TAG = getClass().getName();

    private SharePreferenceForSongListPlayOrder() {

    }

    public static SharePreferenceForSongListPlayOrder getInstance() {
        if (instance == null) {
            instance = new SharePreferenceForSongListPlayOrder();
        }
        return instance;
    }

    /**
     * The write comes first, so any code run by the bus event or by the next-track reset that
     * calls getOrder sees the new value.
     */
    public static void setOrder(int order) {
        SharedPreferenceUtils.putInt(FMApp.getFMApp().getApplicationContext(), SONG_LIST_ORDER_KEY, order);
        notifyChange();
        resetNextTrack();
    }

    /**
     * This reads through the application context, so it works from any caller once FMApp exists;
     * an unset key gives 0 (ORDER_DEFAULT).
     */
    public static int getOrder() {
        return SharedPreferenceUtils.getInt(FMApp.getFMApp().getApplicationContext(), SONG_LIST_ORDER_KEY, ORDER_DEFAULT);
    }

    private static void notifyChange() {
        FMBus.getInstance().post(new FMBus.BusEvent(FMBus.BUS_ID_PLAY_ORDER_CHANGE));
    }

    private static void resetNextTrack() {
        ServiceUtils.resetNextTrack();
    }
}
