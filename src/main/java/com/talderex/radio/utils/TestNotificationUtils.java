/*
 * Posts a high-importance notification that opens PlayActivity with a given URL as its intent
 * data. showNotification first creates the push channel on Android O and later, then builds the
 * notification on that channel. It posts it under an id taken from a counter kept in shared
 * preferences, so each call gets a fresh id and earlier notifications stay shown. testNotification
 * fires one with a fixed URL and title.
 */
package com.talderex.radio.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.ui.mediaplay.PlayActivity;

public class TestNotificationUtils {

    /**
     * The builder and the channel use this same id; on Android O and later, a notification posted
     * to a channel that does not exist is not shown.
     */
    private final String CHANNEL_ID = FMApp.getFMApp().getPackageName() + "_push";
    private final String CHANNEL_NAME_PUSH = "消息推送";
    private final String KEY_PRE_NOTIFICATION_COUNT = "key_pre_notification_count";
    // id不能大于10000
    private final int MAX_COUNT = 10000;

    private NotificationCompat.Builder builder;
    private PendingIntent pendingIntent;
    private Notification notification;

    public void testNotification(Context context) {

        showNotification(context, "http://douban.fm/album/10465988gcff3", "songName");

    }


    public void showNotification(final Context context, String url, String title) {
        // A null or empty URL shows nothing and leaves the counter unchanged.
        if (android.text.TextUtils.isEmpty(url)) return;

        createNotificationChannel();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(FMApp.getFMApp());
        Intent intent = new Intent(context, PlayActivity.class);
        // If PlayActivity is already in the task, these flags clear the activities above it and
        // deliver the new intent to that instance instead of creating another.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setData(Uri.parse(url));
        // 设置通知的点击行为：这里启动一个Activity
        pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder = new NotificationCompat.Builder(FMApp.getFMApp(), CHANNEL_ID);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setContentText(title);
        builder.setContentIntent(pendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        notification = builder.build();

        // The stored value is the last id used and defaults to 0, so the first notification gets
        // id 1.
        int currentNotificationCount = getNotificationCount() + 1;
        if (currentNotificationCount > MAX_COUNT) {
            currentNotificationCount = 1;
        }
        int id = currentNotificationCount;
        notificationManager.notify(id, notification);

        saveNotificationCount(currentNotificationCount);
    }


    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = CHANNEL_NAME_PUSH;
            String description = "channel_description";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            channel.enableVibration(true);
            channel.enableLights(true);

            // Creating a channel whose id already exists keeps it and only refreshes its name and
            // description, so this can run before every notification.
            NotificationManager notificationManager = FMApp.getFMApp().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }


    private int getNotificationCount() {
        return SharedPreferenceUtils.getInt(FMApp.getFMApp(), KEY_PRE_NOTIFICATION_COUNT, 0);
    }

    private void saveNotificationCount(int count) {
        SharedPreferenceUtils.putInt(FMApp.getFMApp(), KEY_PRE_NOTIFICATION_COUNT, count);
    }

}
