/*
 * Runs as a foreground service with a silent, low-importance notification after being started with
 * START_FOREGROUND_ACTION. It removes that notification when destroyed. onStartCommand builds the
 * notification, first creating its channel on API 26 and later. It returns START_NOT_STICKY, so
 * the system does not restart the service after killing it.
 */
package com.talderex.radio.mediaplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.talderex.radio.R;
import com.talderex.radio.utils.LogUtils;

/**
 * Started by ScreenReceiver with START_FOREGROUND_ACTION when the screen turns off, and stopped
 * when it turns on: while it runs the app stays in the foreground, so playback is not stopped
 * with the screen off.
 */
public class WakeUpService extends Service {

    public static final String START_FOREGROUND_ACTION = "START_FOREGROUND_ACTION";
    /**
     * A fixed id, so repeated starts replace the same notification instead of adding new ones.
     */
    private static final int NOTIFICATION_ID = 100001;
    private static final String TAG = "WakeUpService";

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any other action leaves the service running without calling
        // startForeground.
        if (intent != null && START_FOREGROUND_ACTION.equals(intent.getAction())) {
            LogUtils.d(TAG, "onStartCommand()->start foreground");
            startForeground(NOTIFICATION_ID, buildNotification());
        }
        return START_NOT_STICKY;
    }

    private Notification buildNotification() {
        // The package name serves as the channel id; creating a channel whose id already exists
        // keeps the existing channel.
        String channelId = getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            // From API 26 the channel's setting decides the sound, so it is silenced here; the
            // builder's setSound(null) covers older versions.
            channel.setSound(null, null);
            manager.createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_stat_notify_logo)
                .setContentTitle(getString(R.string.app_name))
                .setSound(null)
                .build();
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the notification shown by startForeground.
        stopForeground(true);
        super.onDestroy();
    }
}
