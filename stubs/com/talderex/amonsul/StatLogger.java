// Stand-in for the logger of the "amonsul" mobile statistics SDK (not published; only two of its
// internal classes are in the tree). It logs to logcat under one tag.
package com.talderex.amonsul;

import android.util.Log;

public class StatLogger {

    private static final String TAG = "MobileStat";

    public static void d(String tag, String msg) {
        Log.d(TAG, tag + ": " + msg);
    }
}
