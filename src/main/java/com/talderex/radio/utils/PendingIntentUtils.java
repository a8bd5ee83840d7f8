/*
 * Builds PendingIntents for player controls and a quit command. The like, cancel-like, toggle-like
 * and ban intents target the given component's service and are created fresh on each call. Prev,
 * skip, pause and resume are built on the first call and cached in static fields, so later calls
 * return the same object and ignore their arguments. isLargeType picks between a plain action and
 * its ".small" variant, so the service can tell which layout sent the command. Quit goes out as a
 * broadcast with a command extra instead of a service intent.
 */
package com.talderex.radio.utils;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class PendingIntentUtils {
    /**
     * Filled on the first call to the matching method and never reset here.
     */
    private static Intent prevIntent;
    private static PendingIntent prevPendingIntent;
    private static Intent skipIntent;
    private static PendingIntent skipPendingIntent;
    private static Intent pauseIntent;
    private static PendingIntent pausePendingIntent;
    private static Intent resumeIntent;
    private static PendingIntent resumePendingIntent;

    /**
     * FLAG_CANCEL_CURRENT cancels any earlier PendingIntent that matches this one before the new
     * one is returned.
     */
    public static PendingIntent likeIntent(Context context, int requestCode, ComponentName componentName) {
        Intent intent = new Intent("com.talderex.radio.like");
        intent.setComponent(componentName);
        return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static PendingIntent cancelLikeIntent(Context context, int requestCode, ComponentName componentName) {
        Intent intent = new Intent("com.talderex.radio.cancel.like");
        intent.setComponent(componentName);
        return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static PendingIntent toggleLikeIntent(Context context, int requestCode,
                                                 ComponentName componentName, boolean isLargeType) {
        Intent intent = isLargeType ? new Intent("com.talderex.radio.toggle.like") : new Intent("com.talderex.radio.toggle.like.small");
        intent.setComponent(componentName);
        return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static PendingIntent banIntent(Context context, int requestCode, ComponentName componentName,
                                          boolean isLargeType) {
        Intent intent = isLargeType ? new Intent("com.talderex.radio.ban") : new Intent("com.talderex.radio.ban.small");
        intent.setComponent(componentName);
        return PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    public static PendingIntent prevIntent(Context context, int requestCode, ComponentName componentName,
                                           boolean isLargeType) {
        // The first call decides the action, component and requestCode. A later call with a
        // different isLargeType still gets the first variant.
        if (prevIntent == null) {
            prevIntent = isLargeType ? new Intent("com.talderex.radio.prev") : new Intent("com.talderex.radio.prev.small");
            prevIntent.setComponent(componentName);
            prevPendingIntent = PendingIntent.getService(context, requestCode, prevIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return prevPendingIntent;
    }

    public static PendingIntent skipIntent(Context context, int requestCode, ComponentName componentName,
                                           boolean isLargeType) {
        if (skipIntent == null) {
            skipIntent = isLargeType ? new Intent("com.talderex.radio.next") : new Intent("com.talderex.radio.next.small");
            skipIntent.setComponent(componentName);
            skipPendingIntent = PendingIntent.getService(context, requestCode, skipIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return skipPendingIntent;
    }

    public static PendingIntent pauseIntent(Context context, int requestCode, ComponentName componentName,
                                            boolean isLargeType) {
        if (pauseIntent == null) {
            pauseIntent = isLargeType ? new Intent("com.talderex.radio.pause") : new Intent("com.talderex.radio.pause.small");
            pauseIntent.setComponent(componentName);
            pausePendingIntent = PendingIntent.getService(context, requestCode, pauseIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return pausePendingIntent;
    }

    public static PendingIntent resumeIntent(Context context, int requestCode, ComponentName componentName,
                                             boolean isLargeType) {
        if (resumeIntent == null) {
            resumeIntent = isLargeType ? new Intent("com.talderex.radio.play") : new Intent("com.talderex.radio.play.small");
            resumeIntent.setComponent(componentName);
            resumePendingIntent = PendingIntent.getService(context, requestCode, resumeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return resumePendingIntent;
    }

    /**
     * No component is set, so any receiver registered for this action can get the "quit" command
     * extra.
     */
    public static PendingIntent quitIntent(Context context, int requestCode) {
        Intent intent = new Intent("com.talderex.radio.action.radio_command");
        intent.putExtra("com.talderex.radio.extra_cmd", "quit");
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
