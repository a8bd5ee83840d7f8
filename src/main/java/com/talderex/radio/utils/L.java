package com.talderex.radio.utils;

/**
 * Short logger of the player and Cosmos screens; it writes through LogUtils, so the app's log
 * levels apply to it too.
 */
public class L {

    public static void d(String tag, String msg) {
        LogUtils.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        LogUtils.e(tag, msg);
    }
}
