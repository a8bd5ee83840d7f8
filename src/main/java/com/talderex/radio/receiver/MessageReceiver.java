/*
 * Handles push messages delivered through BaseMessageReceiver. onMessageReceived parses the JSON
 * payload into a payload bean, and when the bean has a non-empty uri it shows a notification
 * through PushNotificationUtils and reports the arrival by passing the parsed uri to
 * PushArrivalsEventUtils. onNotificationReceived only logs. Each received message also stores its
 * context and sets the channel id to the package name in instance fields. The private notification
 * helpers read those fields to build a notification that opens PlayActivity on that channel.
 */
package com.talderex.radio.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.talderex.push.model.PushMessage;
import com.talderex.push.receiver.BaseMessageReceiver;
import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.ui.mediaplay.PlayActivity;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.PushArrivalsEventUtils;
import com.talderex.radio.utils.PushNotificationUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class MessageReceiver extends BaseMessageReceiver {

    private String TAG = getClass().getName();
    private PendingIntent pendingIntent;
    private NotificationCompat.Builder builder;
    private Notification notification;
    private NotificationManager notificationManager;
    /**
     * Set to the package name on each received message; the channel helper and builder both rely
     * on it being set first.
     */
    private String CHANNEL_ID;
    private final String CHANNEL_NAME_PLAY = "channel_name_push";
    private Context context;

    /**
     * 接收服务器推送的消息，解析其中的 payload。
     */
    @Override
    protected void onMessageReceived(Context context, PushMessage message, Bundle extras) {
        // showNotification and createNotificationChannel read these fields, so they only work
        // after onMessageReceived has run on this instance.
        this.context = context;
        CHANNEL_ID = context.getPackageName();

        LogUtils.e(TAG, "onReceiverPushMessage:DOUBAN");
        LogUtils.e(TAG, "onReceive()->message:" + message.message);

        if (message != null && message.message != null && message.message.payload != null) {
            String payload = message.message.payload;
            //解析Json
            DoubanPayloadBean doubanPayloadBean;
            // Malformed JSON ends handling silently: no notification and no arrival event.
            try {
                doubanPayloadBean = new Gson().fromJson(payload, DoubanPayloadBean.class);
            } catch (JsonParseException e) {
                return;
            }
            // Gson can return null, for example for an empty payload, and a message without a uri
            // has nothing to open, so both cases stop here.
            if (doubanPayloadBean == null || TextUtils.isEmpty(doubanPayloadBean.uri)) {
                return;
            }
            LogUtils.e(TAG, "onMessageReceived()->id:" + doubanPayloadBean.msg_id + "uri:" + doubanPayloadBean.uri);

            //下拉栏提示新消息
            PushNotificationUtils.getInstance().showNotification(context, doubanPayloadBean.uri, doubanPayloadBean.title);
            //发送推送到达的事件，传入uri
            sendPushArrivalsEvent(doubanPayloadBean.uri);
        }

    }

    private void sendPushArrivalsEvent(String uri) {
        // The arrival event utility takes a parsed Uri, so the raw string is converted here.
        Uri uri1 = Uri.parse(uri);
        PushArrivalsEventUtils.handleUri(uri1);
    }

    @Override
    protected void onNotificationReceived(Context context, PushMessage message, Bundle extras) {
        super.onNotificationReceived(context, message, extras);

        if (message != null) {
            LogUtils.e(TAG, "onReceive()->onNotificationReceived（）-》payload:"
                + message + " extras"
                + ":" + extras);
        }

    }

    /**
     * Tapping the notification opens PlayActivity with the pushed uri as its intent data; an empty
     * uri shows nothing.
     */
    private void showNotification(String uri, String title) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        // The channel must exist before posting on Android 8.0 and later, or the notification is
        // not shown there.
        createNotificationChannel();
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(FMApp.getFMApp());
        Intent intent1 = new Intent(context, PlayActivity.class);
        Uri uri1 = Uri.parse(uri);
        intent1.setData(uri1);
        pendingIntent = PendingIntent.getActivity(context, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        builder = new NotificationCompat.Builder(FMApp.getFMApp(), CHANNEL_ID);

        builder.setContentIntent(pendingIntent);
        // 点击通知后自动清除
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setContentText(title);
        builder.setContentIntent(pendingIntent);

        notification = builder.build();
        // The fixed id 0 means each new notification replaces the one shown before, rather than
        // stacking.
        notificationManagerCompat.notify(0, notification);
    }

    private void createNotificationChannel() {
        // 只有8.0及以上才需要创建通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String description = "channel_description";
            // Calling this again with the same channel id does not create a second channel, so it
            // is safe to run before every notification.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME_PLAY, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(description);
            notificationChannel.enableVibration(true);
            notificationChannel.enableLights(true);
            NotificationManager notificationManager = FMApp.getFMApp().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    /**
     * 服务器推送的消息json格式
     */
    class DoubanPayloadBean {
        /**
         * Gson fills these by field name, so they must match the JSON keys; msg_id, title and uri
         * are the only ones read here.
         */
        String type;
        String msg_id;
        String title;
        String desc;
        String uri;
        String message;
    }
}
