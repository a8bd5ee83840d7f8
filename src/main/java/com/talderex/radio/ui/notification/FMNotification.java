/*
 * Builds the ongoing playback notification. The constructor gets the NotificationManager and a
 * reusable builder whose tap opens PlayActivity with a playing-info URI, and on Android O and
 * later it registers a quiet low-importance channel. buildNotification fills a compact RemoteViews
 * and, on Jelly Bean and later, an expanded one. Both get like/previous and play/pause buttons
 * picked by the current playing type in updatePlayAndPause, skip and close buttons, and the cover
 * from updateCover. Without a non-null context at construction, every buildNotification call
 * returns null.
 */
package com.talderex.radio.ui.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.ui.mediaplay.PlayActivity;
import com.talderex.radio.utils.BlurUtils;
import com.talderex.radio.utils.DisplayUtils;
import com.talderex.radio.utils.FMBitmapUtils;
import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.PendingIntentUtils;
import com.talderex.radio.utils.ServiceUtils;

public class FMNotification {
    private static final String TAG = FMNotification.class.getSimpleName();
    /**
     * The app package name doubles as the notification channel id.
     */
    private final String CHANNEL_ID = FMApp.getFMApp().getPackageName();
    private final String CHANNEL_NAME_PLAY = "播放控制";
    /**
     * Its first path segment is playing_info, which SchemaHandler.getUriType maps to
     * URI_TYPE_PLAYING_INFO, the route that posts the open-playing-info bus event.
     */
    private static final String SCHEMA_URI_PLAY_DETAIL = "http://fm.example/playing_info/open";
    /**
     * Created once in the constructor and reused, so each buildNotification call overwrites the
     * previous title, text, content and time.
     */
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;
    private Context mContext;

    /**
     * All fields stay null when context is null.
     */
    public FMNotification(Context context) {
        if (context != null) {
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mBuilder = buildNotificationBuilder(context);
            mContext = context;
        }
    }

    /**
     * Reads mNotificationManager, so it has to run after that field is set in the constructor.
     */
    private NotificationCompat.Builder buildNotificationBuilder(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance with lights, vibration and sound turned off keeps each track change
            // from alerting the user.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME_PLAY, NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null, null);
            mNotificationManager.createNotificationChannel(channel);
        }
        Intent intent = new Intent(context, PlayActivity.class);
        intent.setData(Uri.parse(SCHEMA_URI_PLAY_DETAIL));
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same pending intent on every build,
        // replacing its extras.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.ic_stat_notify_logo)
                .setContentIntent(pIntent)
                .setSound(null);
        return builder;
    }

    public Notification buildNotification(
            Context context, String playingMhz, String trackName, String artist, boolean pause,
            boolean liked, boolean largeWidget, String nextPic) {
        // Returns null when the caller's context is null or the constructor received none.
        if (context == null || mNotificationManager == null || mBuilder == null) {
            LogUtils.d(TAG, "sendNotification failed");
            return null;
        }

        LogUtils.d(TAG, "sendNotification, title:" + trackName + ", artist:" + artist);
        long when = System.currentTimeMillis();

        // Built as the app name, " -  " and playingMhz; this title also fills the album line of
        // the expanded view.
        String notificationTitle = context.getString(R.string.app_name) + " -  " + playingMhz;
        String remoteViewTitle = context.getString(R.string.song_info, trackName, artist);
        RemoteViews remoteView = updateRemoteView(context, nextPic, liked, largeWidget, remoteViewTitle, notificationTitle);
        Notification notification = mBuilder
                .setWhen(when)
                .setContentTitle(notificationTitle)
                .setContent(remoteView)
                .setContentText(context.getString(R.string.song_info, trackName, artist))
                .build();
        // Marks the notification ongoing and not clearable, so the user cannot swipe it away while
        // it is shown.
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            notification.bigContentView = updateBigRemoteView(context, nextPic, pause, liked, largeWidget, trackName, artist, notificationTitle);
        }
        return notification;
    }

    /**
     * The compact view takes its paused state from ServiceUtils.isPlaying() instead of a
     * parameter, and always uses the non-circle icons.
     */
    private RemoteViews updateRemoteView(Context context, String nextPic, boolean liked, boolean largeWidget, String songInfo, String title) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.statusbar);
        ComponentName componentName = new ComponentName(context, MediaPlaybackService.class);
        remoteViews.setTextViewText(R.id.trackname, songInfo);

        updatePlayAndPause(liked, remoteViews, !ServiceUtils.isPlaying(), componentName, context, false);

        remoteViews.setOnClickPendingIntent(R.id.skip,
                PendingIntentUtils.skipIntent(context, R.id.skip, componentName, false));
        remoteViews.setOnClickPendingIntent(R.id.ib_notification_close,
                PendingIntentUtils.quitIntent(context, R.id.ib_notification_close));
        updateCover(remoteViews);
        return remoteViews;
    }

    /**
     * The expanded view takes the paused state from the caller and uses the circle icons; its
     * album text is the notification title passed in.
     */
    private RemoteViews updateBigRemoteView(Context context, String nextPic, boolean pause, boolean liked, boolean largeWidget,
                                 String trackName, String artist, String albumName) {
        RemoteViews bigRemoteViews = new RemoteViews(context.getPackageName(), R.layout.statusbar_expand);
        ComponentName componentName = new ComponentName(context, MediaPlaybackService.class);
        bigRemoteViews.setTextViewText(R.id.trackname, trackName);
        bigRemoteViews.setTextViewText(R.id.artist, artist);
        bigRemoteViews.setTextViewText(R.id.album, albumName);

        updatePlayAndPause(liked, bigRemoteViews, pause, componentName, context, true);

        bigRemoteViews.setOnClickPendingIntent(R.id.skip,
                PendingIntentUtils.skipIntent(context, R.id.skip, componentName, true));
        bigRemoteViews.setOnClickPendingIntent(R.id.close,
                PendingIntentUtils.quitIntent(context, R.id.close));
        updateCover(bigRemoteViews);
        return bigRemoteViews;
    }

    /**
     * For channel playback the like slot toggles like and the trash_prev slot plays or pauses. For
     * song-list playback the trash_prev slot plays or pauses and the like slot goes to the
     * previous song. Any other playing type leaves both buttons unset. largeWidget picks the
     * circle drawables; updateRemoteView passes false and updateBigRemoteView passes true.
     */
    private void updatePlayAndPause(boolean liked, RemoteViews remoteViews, boolean pause, ComponentName componentName,
                                    Context context, boolean largeWidget) {
        // 273: channel playback, 274: live playback
        switch (ServiceUtils.playingSongType()) {
            case MediaPlaybackService.TYPE_PLAYING_SONG_CHANNEL:
                if (liked) {
                    remoteViews.setImageViewResource(R.id.like, largeWidget ? R.drawable.ic_notification_like_checked_circle : R.drawable.ic_notification_like_checked);
                } else {
                    remoteViews.setImageViewResource(R.id.like, largeWidget ? R.drawable.ic_notification_like_circle : R.drawable.ic_notification_like);
                }
                remoteViews.setOnClickPendingIntent(R.id.like, PendingIntentUtils.toggleLikeIntent(context, R.id.like, componentName, largeWidget));
                if (pause) {
                    remoteViews.setImageViewResource(R.id.trash_prev, largeWidget ? R.drawable.ic_large_widget_play_circle : R.drawable.ic_large_widget_play);
                    remoteViews.setOnClickPendingIntent(R.id.trash_prev, PendingIntentUtils.resumeIntent(context, R.id.trash_prev, componentName, largeWidget));
                } else {
                    remoteViews.setImageViewResource(R.id.trash_prev, largeWidget ? R.drawable.ic_notification_pause_circle : R.drawable.ic_notification_pause);
                    remoteViews.setOnClickPendingIntent(R.id.trash_prev, PendingIntentUtils.pauseIntent(context, R.id.trash_prev, componentName, largeWidget));
                }
                break;
            case MediaPlaybackService.TYPE_PLAYING_SONG_LIST:
                if (pause) {
                    remoteViews.setImageViewResource(R.id.trash_prev, largeWidget ? R.drawable.ic_large_widget_play_circle : R.drawable.ic_large_widget_play);
                    remoteViews.setOnClickPendingIntent(R.id.trash_prev, PendingIntentUtils.resumeIntent(context, R.id.like, componentName, largeWidget));
                } else {
                    remoteViews.setImageViewResource(R.id.trash_prev, largeWidget ? R.drawable.ic_notification_pause_circle : R.drawable.ic_notification_pause);
                    remoteViews.setOnClickPendingIntent(R.id.trash_prev, PendingIntentUtils.pauseIntent(context, R.id.like, componentName, largeWidget));
                }
                remoteViews.setImageViewResource(R.id.like, largeWidget ? R.drawable.ic_notification_pre_circle : R.drawable.ic_notification_pre);
                remoteViews.setOnClickPendingIntent(R.id.like, PendingIntentUtils.prevIntent(context, R.id.trash_prev, componentName, largeWidget));
                break;
        }
    }

    /**
     * Uses the service's current cover: the album art comes from clipCircleBitmap with 128 dp
     * converted to pixels, and the background is a copy blurred with radius 24. Without a cover,
     * or on any exception, the album art shows the default cover_expand drawable. If only the blur
     * fails, the clipped art is replaced and the background stays unset.
     */
    private void updateCover(RemoteViews remoteViews) {
        Bitmap cover = ServiceUtils.getCover();
        if (cover != null) {
            try {
                remoteViews.setImageViewBitmap(R.id.albumart, FMBitmapUtils.clipCircleBitmap(cover, DisplayUtils.dip2px(FMApp.getFMApp(), 128.0F)));
                remoteViews.setImageViewBitmap(R.id.iv_background, BlurUtils.blur(mContext, cover, 24));
            } catch (Exception e) {
                remoteViews.setImageViewResource(R.id.albumart, R.drawable.cover_expand);
            }
        } else {
            remoteViews.setImageViewResource(R.id.albumart, R.drawable.cover_expand);
        }
    }
}
