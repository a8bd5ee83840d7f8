// Stand-in for LogUtil of the microblog Android SDK (not served by Maven Central): the SDK's
// logcat helper.
package com.sina.weibo.sdk.utils;

import android.util.Log;

public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
