/*
 * Builds PendingIntents for controlling the radio. Most of them send the RADIO_COMMAND broadcast
 * with a numeric cmd extra, while playerIntent opens an activity. Each broadcast uses its cmd
 * value as the request code, because PendingIntents that differ only in extras would be treated as
 * one and would share a single extra.
 */
package com.talderex.radio.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class PendingIntentUtils {

    public static PendingIntent likeIntent(Context context, boolean like) {
        Intent intent = new Intent("com.talderex.radio.intent.RADIO_COMMAND");
        intent.putExtra("cmd", 4);
        int requestCode = 4;
        // FLAG_UPDATE_CURRENT keeps an existing PendingIntent with this request code and refreshes
        // its extras.
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent hateIntent(Context context) {
        Intent intent = new Intent("com.talderex.radio.intent.RADIO_COMMAND");
        intent.putExtra("cmd", 5);
        int requestCode = 5;
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent skipIntent(Context context) {
        Intent intent = new Intent("com.talderex.radio.intent.RADIO_COMMAND");
        intent.putExtra("cmd", 6);
        int requestCode = 6;
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * <pre>
     * 触发媒体播放界面
     * </pre>
     */
    public static PendingIntent playerIntent(Context context, Class<?> cls) {
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from outside an activity context. Request
        // code 0 does not clash with broadcasts, since activity and broadcast PendingIntents are
        // kept separate.
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int requestCode = 0;
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent pauseIntent(Context context) {
        Intent intent = new Intent("com.talderex.radio.intent.RADIO_COMMAND");
        intent.putExtra("cmd", 2);
        int requestCode = 2;
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    }

    public static PendingIntent resumeIntent(Context context) {
        Intent intent = new Intent("com.talderex.radio.intent.RADIO_COMMAND");
        intent.putExtra("cmd", 1);
        int requestCode = 1;
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent quitIntent(Context context) {
        Intent intent = new Intent("com.talderex.radio.intent.RADIO_COMMAND");
        // Uses the same cmd value as the timed-quit alarm in AlarmSet, but with request code 3
        // instead of 1 and no package set. The two are therefore separate PendingIntents, and
        // cancelling one leaves the other in place.
        intent.putExtra("cmd", 3);
        int requestCode = 3;
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
