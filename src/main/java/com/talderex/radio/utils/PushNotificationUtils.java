/*
 * Posts push notifications that open PlayActivity with the pushed URI as the intent data, and
 * sends the user to the overlay-permission screen when that permission is missing. A lazily
 * created singleton is used. Each showNotification call registers the channel on Android O and
 * later, builds the notification, and posts it under an id taken from a counter kept in shared
 * preferences. Because the id changes each time, a new push does not replace the previous one. The
 * counter cycles through 1 to MAX_COUNT and survives process restarts.
 */
package com.talderex.radio.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.ui.mediaplay.PlayActivity;

public class PushNotificationUtils {
    /**
     * This value is evaluated when an instance is constructed, so FMApp must already exist by
     * then.
     */
    private final String CHANNEL_ID = FMApp.getFMApp().getPackageName() + "_push";
    private final String CHANNEL_NAME_PLAY = "消息推送";
    /**
     * Shared-preference key that holds the last notification id that was posted.
     */
    private final String KEY_PRE_NOTIFICATION_COUNT = "key_pre_notification_count";
    private final int MAX_COUNT = 10000;

    /**
     * These three fields are overwritten on every showNotification call and keep only the latest
     * values.
     */
    private PendingIntent pendingIntent;

    private NotificationCompat.Builder builder;
    private Notification notification;

    /**
     * The instance is created on the first getInstance call and reused after that.
     */
    private static PushNotificationUtils notificationUtils;

    /**
     * The constructor is public, so extra instances can exist. They still share one id sequence,
     * because the counter lives in shared preferences and not in a field.
     */
    public PushNotificationUtils() {
    }

    public static PushNotificationUtils getInstance() {
        if (notificationUtils == null) {
            synchronized (PushNotificationUtils.class) {
                if (notificationUtils == null) {
                    notificationUtils = new PushNotificationUtils();
                }
            }
        }
        return notificationUtils;
    }

    public void showNotification(Context context, String uri, String content) {
        // A null or empty URI shows nothing, because the tap target would have no data to open.
        if (android.text.TextUtils.isEmpty(uri)) {
            return;
        }

        // On Android O and later, a notification posted to a channel that was never registered is
        // not shown. Registering the same channel again on each call is allowed.
        createNotificationChannel();

        NotificationManagerCompat manager = NotificationManagerCompat.from(FMApp.getFMApp());

        Intent intent = new Intent(context, PlayActivity.class);
        intent.setData(Uri.parse(uri));
        // PendingIntents are matched by request code and Intent.filterEquals, which includes the
        // data URI. So pushes with the same URI share one PendingIntent, and FLAG_UPDATE_CURRENT
        // refreshes it.
        pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder = new NotificationCompat.Builder(FMApp.getFMApp(), CHANNEL_ID);
        // Auto-cancel removes the notification from the shade once the user taps it.
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_launcher);
        //显示时间，精确到毫秒数
        builder.setWhen(System.currentTimeMillis());
        //设置标题
        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setContentText(content);
        builder.setContentIntent(pendingIntent);

        notification = builder.build();
        // Each push gets its own id; wraps back to 1 after MAX_COUNT
        int notificationCurrentId = getNotificationCount() + 1;
        // Examples: stored 0 (the default) gives id 1; stored 9999 gives 10000; stored 10000 gives
        // 10001, which exceeds MAX_COUNT, so the id becomes 1.
        int nextId = notificationCurrentId > MAX_COUNT ? 1 : notificationCurrentId;
        manager.notify(nextId, notification);
        // The id is saved only after notify, so the next call continues from the id that was
        // actually posted.
        saveNotificationCount(nextId);
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26 onward; below that, no channel is
        // registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 1、通过通道ID和通道名称创建通道对象
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME_PLAY,
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("channel_description");
            channel.enableVibration(true);
            channel.enableLights(true);

            // 2、通过NotificationManager注册上述通道
            NotificationManager notificationManager =
                    FMApp.getFMApp().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * The settings screen opens only when the overlay permission is not yet granted.
     */
    public void configOverlay(Context context) {
        if (canDrawOverlays()) {
            return;
        }
        getOverlayPermission(context);
    }

    public boolean canDrawOverlays() {
        return Settings.canDrawOverlays(FMApp.getFMApp());
    }

    private void getOverlayPermission(Context context) {
        Intent overlay = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        overlay.setData(android.net.Uri.parse("package:" + context.getPackageName()));
        // The context must be an Activity; any other context type makes this cast throw
        // ClassCastException.
        Activity activity = (Activity) context;
        // The user's choice returns to that activity's onActivityResult with request code 0.
        activity.startActivityForResult(overlay, 0);
    }

    private int getNotificationCount() {
        // Returns 0 when no id has been stored yet, which makes the first notification id 1.
        return SharedPreferenceUtils.getInt(FMApp.getFMApp(), KEY_PRE_NOTIFICATION_COUNT, 0);
    }

    private void saveNotificationCount(int count) {
        SharedPreferenceUtils.putInt(FMApp.getFMApp(), KEY_PRE_NOTIFICATION_COUNT, count);
    }
}
