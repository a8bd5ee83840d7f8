/*
 * Wraps the MobileStat analytics library. init() sets the API key and app name, registers the
 * logged-in user's numeric id (or "0"), and sets the market channel from AppMarketHelper. The
 * record methods forward activity pause and resume and named events. The event methods do nothing
 * when the context is null.
 */
package com.talderex.radio.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.talderex.amonsul.MobileStat;
import com.talderex.radio.FMApp;
import com.talderex.radio.manager.AccountManager;
import com.google.gson.JsonObject;

public class StaticsUtils {

    private static final String TAG = "StaticsUtils";

    public static void init() {
        FMApp fmApp = FMApp.getFMApp();
        MobileStat.setApiKey("YOUR_MOBILESTAT_API_KEY");
        MobileStat.setAppName("Radio_Android");
        //初始化用户
        AccountManager accountManager = fmApp.getAccountManager();
        // Guests are registered as "0". For a logged-in user whose id fails Long parsing, id stays
        // 0, and that user is also reported as "0".
        if (accountManager.isLogin()) {
            long id = 0;
            try {
                id = Long.valueOf(accountManager.getUserId());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (id == 0) {
                MobileStat.init(fmApp, "0");
            } else {
                MobileStat.init(fmApp, id + "");
            }
        } else {
            MobileStat.init(fmApp, "0");
        }

        //设置渠道
        String channel = AppMarketHelper.getInstance().getMarket();
        Log.d(TAG, "setAppChannel:" + channel);
        MobileStat.setAppChannel(channel);

        Log.d(TAG, "setAppChannel:" + channel);
    }


    public static void recordOnPause(Activity activity) {
        MobileStat.onPause(activity);
    }

    public static void recordOnResume(Activity activity) {
        MobileStat.onResume(activity);
    }

    /**
     * Start and stop are accepted but not forwarded to MobileStat.
     */
    public static void recordOnStart(Activity activity) {
    }

    public static void recordOnStop(Activity activity) {
    }


    public static void recordEvent(Context context, String eventId) {
        if (context != null) {
            MobileStat.onEvent(context, eventId);
        }
    }

    /**
     * The JSON object is sent as its string form; a null map throws before the context check is
     * reached.
     */
    public static void recordEvent(Context context, String evid, JsonObject map) {
        recordEvent(context, evid, map.toString());
    }

    public static void recordEvent(Context context, String evid, String value) {
        if (context != null) {
            MobileStat.onEvent(context, evid, value);
        }
    }

    /**
     * durationOnEvent is not passed on, so this records the same event as the three-argument
     * overload.
     */
    public static void recordEvent(Context context, String evid, String value, Long durationOnEvent) {
        if (context != null) {
            MobileStat.onEvent(context, evid, value);
        }
    }

}
