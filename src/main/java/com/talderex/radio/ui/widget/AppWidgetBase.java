/*
 * Shared base for the home-screen widget providers: builds the PendingIntents their buttons fire,
 * and decides whether the ban button applies for a playback list type.
 */
package com.talderex.radio.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.ui.DummyReceiver;

public class AppWidgetBase extends AppWidgetProvider {
    /**
     * Builds an explicit intent with the given action, aimed at the given service component.
     * FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same request code and
     * intent, so the newest action always wins.
     */
    protected PendingIntent buildPendingIntent(Context context, String action,
                                               int requestCode, ComponentName serviceName) {
        Intent intent = new Intent(action);
        intent.setComponent(serviceName);
        return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Gives a button a harmless broadcast to DummyReceiver, which fills a button's click slot in
     * place of a service command.
     */
    protected PendingIntent buildDummyIntent(Context context, int requestCode) {
        Intent intent = new Intent();
        intent.setAction("com.talderex.radio.dummy");
        intent.setClass(context, DummyReceiver.class);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
    /**
     * Returns true only for the channel list types 0, 5 and 6.
     */
    protected boolean showBanImage(int playbackListType) {
        // Callers use this to pick between a ban action and a previous-track action for the same
        // button.
        boolean showBan;
        if (playbackListType == MediaPlaybackService.PLAYBACKLIST_TYPE_CHANNEL || playbackListType == MediaPlaybackService.PLAYBACKLIST_TYPE_COLLECT_CHANNEL || playbackListType == MediaPlaybackService.PLAYBACKLIST_TYPE_OFFLINE_HEART_CHANNEL) {
            showBan = true;
        }
        else {
            showBan = false;
        }
        return showBan;
    }
}
