// Stand-in for MobclickAgent of the Umeng analytics SDK (served only from Umeng's own
// repository). It keeps the page session bookkeeping: the time a page resumed and how long it
// stayed, written to logcat.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";
    private static final Map<String, Long> resumed = new HashMap<String, Long>();

    public static synchronized void onResume(Context context) {
        resumed.put(context.getClass().getName(), SystemClock.elapsedRealtime());
    }

    public static synchronized void onPause(Context context) {
        String page = context.getClass().getName();
        Long start = resumed.remove(page);
        if (start != null) {
            Log.d(TAG, "page " + page + " " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
