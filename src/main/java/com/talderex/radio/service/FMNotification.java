/*
 * Builds and posts the playback status-bar notification from a RadioState snapshot. The
 * constructor captures the notification manager, pixel cover sizes and one shared builder; each
 * buildNotification call reuses that builder, fills a compact RemoteViews and, on API 16 and
 * later, an expanded one, both wired to like, skip, trash and other PendingIntents. Cover art
 * comes from the image loader's memory cache or else a bundled drawable. sendNotification and
 * cancelNotification share id 1000, so each post replaces the previous one.
 */
package com.talderex.radio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.talderex.radio.FmApp;
import com.talderex.radio.R;
import com.talderex.radio.ui.mediaplay.PlayActivity;
import com.talderex.radio.util.BitmapUtils;
import com.talderex.radio.util.PendingIntentUtils;
import com.talderex.radio.util.StringUtils;
import com.talderex.radio.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

import java.util.List;

import priberix.log.NLog;

public class FMNotification {

    private static final String TAG = FMNotification.class.getSimpleName();

    /**
     * Null when the constructor got a null context; every method checks it except
     * sendNotification, which only reaches it after buildNotification succeeded, and that requires
     * it non-null.
     */
    private NotificationManager mNotificationManager;

    /**
     * Created once and mutated by every buildNotification call, so values set on it persist
     * between notifications; null when the context was null.
     */
    private NotificationCompat.Builder mBuilder;

    /**
     * Sid of the song from the most recent successful buildNotification call; null until then.
     */
    private String songId;

    /**
     * Cover edge in pixels for the compact view (64dp) and, below, the expanded view (128dp); both
     * stay 0 when the context was null, and updateCover also compares against them to pick the
     * fallback drawable.
     */
    private int COVER_SIZE = 0;

    private int LARGE_COVER_SIZE = 0;

    public FMNotification(Context context) {
        if (context != null) {
            COVER_SIZE = Utils.dipTopx(context, 64.0F);
            LARGE_COVER_SIZE = Utils.dipTopx(context, 128.0F);
            mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            mBuilder = buildNotificationBuilder(context);
        }
    }

    public String getSongId() {
        return songId;
    }

    /**
     * Removes only the notification posted under id 1000; exceptions from the manager are printed
     * and swallowed.
     */
    public void cancelNotification() {
        try {
            if (mNotificationManager != null) {
                mNotificationManager.cancel(1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike cancelNotification, this clears every notification the app has posted.
     */
    public void cancelAll() {
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
        }
    }

    /**
     * Posting with the same id 1000 replaces the existing notification in place; nothing is posted
     * when buildNotification returns null, and manager exceptions are logged, not rethrown.
     */
    public void sendNotification(Context context, RadioState state) {
        Notification notification = buildNotification(context, state);
        if (notification != null) {
            try {
                mNotificationManager.notify(1000, notification);
                NLog.d(TAG, "update notification success");
            } catch (Exception e) {
                NLog.e(TAG, e.getCause());
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null unless the context, the manager, the shared builder and the state (per
     * checkValidState) are all usable; otherwise records songId and builds a new Notification from
     * the shared builder.
     */
    public Notification buildNotification(Context context, RadioState state) {
        Notification mNotification;
        if (context != null
                && checkValidState(state)
                && mNotificationManager != null
                && mBuilder != null) {
            songId = state.song.sid;
            String songName = state.song.title;
            String artistName = state.song.artist;
            NLog.d(TAG, "sendNotification, title:" + songName + ", artist:" + artistName);

            long when = System.currentTimeMillis();
            String contentText = context.getString(R.string.song_info, songName, artistName);

            FmApp app = (FmApp) context.getApplicationContext();
            //set up notification art/album/artist line
            String notifyRowSomething = context.getString(R.string.app_name)
                    + " -  " + state.channel.name;
            if (state.isOffline) {
                notifyRowSomething = notifyRowSomething + context.getString(R.string.offline_status);
            } else if (app.getWoFMManager().isActive(context)) {
                notifyRowSomething = notifyRowSomething + context.getString(R.string.free_network_traffic);
            }

            RemoteViews mContentViewSmall =
                    updateRemoteView(context, state,
                            contentText, notifyRowSomething);

            // Because mBuilder is shared, these setters overwrite the previous call's values
            // rather than start from a clean builder.
            NotificationCompat.Builder builder = mBuilder
                    .setWhen(when)
                    .setContentTitle(notifyRowSomething)
                    .setContent(mContentViewSmall)
                    .setContentText(context.getString(R.string.song_info, songName, artistName));

            mNotification = builder.build();
            // Direct assignment replaces any flags the builder computed, so the result carries
            // exactly auto-cancel and insistent whatever setAutoCancel(false) set earlier.
            mNotification.flags = Notification.FLAG_AUTO_CANCEL
                    | Notification.FLAG_INSISTENT;

            // bigContentView exists only from API 16, so older devices get the compact layout
            // alone.
            if (Build.VERSION.SDK_INT >= 16) {
                final RemoteViews mContentViewLarge =
                        updateBigRemoteView(context, state, songName, artistName,
                                notifyRowSomething);
                mNotification.bigContentView = mContentViewLarge;
            }

        } else {
            NLog.d(TAG, "sendNotification failed");
            mNotification = null;
        }
        return mNotification;
    }

    /**
     * Fills R.layout.statusbar with the combined song line and the row text; buttons and cover are
     * set only on API 11 and later, so older devices show text alone.
     */
    private RemoteViews updateRemoteView(Context context,
                                         RadioState state,
                                         String contentText,
                                         String notifyRowSomething) {
        RemoteViews mContentViewSmall = new RemoteViews(context
                .getPackageName(), R.layout.statusbar);
        mContentViewSmall.setTextViewText(R.id.trackname, contentText);
        mContentViewSmall.setTextViewText(R.id.artistalbum, notifyRowSomething);

        if (Build.VERSION.SDK_INT >= 11) {
            // The like button shows the current state and its tap requests the opposite: a liked
            // song sends likeIntent(false), an unliked one likeIntent(true).
            if (state.isLike) {
                mContentViewSmall.setImageViewResource(R.id.like,
                        R.drawable.like_checked);
                mContentViewSmall.setOnClickPendingIntent(R.id.like,
                        PendingIntentUtils.likeIntent(context, false));
            } else {
                mContentViewSmall.setImageViewResource(R.id.like,
                        R.drawable.like_enabled);
                mContentViewSmall.setOnClickPendingIntent(R.id.like,
                        PendingIntentUtils.likeIntent(context, true));
            }
            mContentViewSmall.setOnClickPendingIntent(R.id.skip,
                    PendingIntentUtils.skipIntent(context));
            mContentViewSmall.setOnClickPendingIntent(R.id.trash,
                    PendingIntentUtils.hateIntent(context));
            updateCover(mContentViewSmall, state, COVER_SIZE);
        }

        return mContentViewSmall;
    }

    /**
     * Expanded layout keeps title, artist and row text in separate views and adds pause/resume and
     * close controls besides like, skip and trash.
     */
    private RemoteViews updateBigRemoteView(Context context,
                                            RadioState state,
                                            String songName,
                                            String artistName,
                                            String notifyRowSomething) {
        RemoteViews mContentViewLarge = new RemoteViews(context
                .getPackageName(), R.layout.statusbar_expanded);

        mContentViewLarge.setTextViewText(R.id.trackname, songName);
        mContentViewLarge.setTextViewText(R.id.artist, artistName);
        mContentViewLarge.setTextViewText(R.id.album,
                notifyRowSomething);

        if (state.isLike) {
            mContentViewLarge.setImageViewResource(R.id.like,
                    R.drawable.like_checked);
            mContentViewLarge.setOnClickPendingIntent(R.id.like,
                    PendingIntentUtils.likeIntent(context, false));
        } else {
            mContentViewLarge.setImageViewResource(R.id.like,
                    R.drawable.like_enabled);
            mContentViewLarge.setOnClickPendingIntent(R.id.like,
                    PendingIntentUtils.likeIntent(context, true));
        }

        mContentViewLarge.setOnClickPendingIntent(R.id.skip,
                PendingIntentUtils.skipIntent(context));
        mContentViewLarge.setOnClickPendingIntent(R.id.trash,
                PendingIntentUtils.hateIntent(context));

        // While paused the pause overlay is shown and tapping it resumes; while playing it is
        // hidden and the pause tap target moves to the album art.
        if (state.isPaused) {
            mContentViewLarge.setViewVisibility(R.id.pause, View.VISIBLE);
            mContentViewLarge.setOnClickPendingIntent(R.id.pause,
                    PendingIntentUtils.resumeIntent(context));
        } else {
            mContentViewLarge.setViewVisibility(R.id.pause, View.GONE);
            mContentViewLarge.setOnClickPendingIntent(R.id.albumart,
                    PendingIntentUtils.pauseIntent(context));
        }

        mContentViewLarge.setOnClickPendingIntent(R.id.close,
                PendingIntentUtils.quitIntent(context));

        updateCover(mContentViewLarge, state, LARGE_COVER_SIZE);

        return mContentViewLarge;
    }

    /**
     * Puts a cover of coverSize square pixels into R.id.albumart, using the first bitmap cached in
     * memory for the song's picture URL.
     */
    private void updateCover(RemoteViews mContentViewSmall, RadioState state, int coverSize) {
        String coverUri = null;
        Bitmap bitmapData = null;
        if (state.song != null) {
            coverUri = state.song.pictureUrl(2);
            NLog.d(TAG, "update for uri:" + coverUri + ", size:" + coverSize);
        }

        // only covers already held in the image loader's memory cache are used
        if (!TextUtils.isEmpty(coverUri)) {
            List<Bitmap> memCacheData = MemoryCacheUtil.findCachedBitmapsForImageUri(
                    coverUri, ImageLoader.getInstance().getMemoryCache());

            if (memCacheData != null && memCacheData.size() > 0) {
                bitmapData = memCacheData.get(0);
            }
        }

        // Called even when nothing was cached; a null result leads to the fallback drawable below.
        bitmapData = BitmapUtils.getSqureBitmap(bitmapData, coverSize);

        if (bitmapData != null) {
            NLog.d(TAG, "update notification cover, bitmap width:" + bitmapData.getWidth()
                    + ", height:" + bitmapData.getHeight());
            mContentViewSmall.setImageViewBitmap(R.id.albumart, bitmapData);
        } else {
            NLog.d(TAG, "update notification cover, set image resource");
            // The fallback is chosen by matching coverSize against the two fields, so a size equal
            // to neither sets no image at all.
            if (coverSize == COVER_SIZE) {
                mContentViewSmall.setImageViewResource(R.id.albumart, R.drawable.cover);
            } else if (coverSize == LARGE_COVER_SIZE) {
                mContentViewSmall.setImageViewResource(R.id.albumart, R.drawable.cover_expand);
            }
        }
    }

    /**
     * Tapping the notification body opens PlayActivity through a request-code-0 PendingIntent
     * whose extras are replaced if a matching one already exists.
     */
    private NotificationCompat.Builder buildNotificationBuilder(Context context) {

        Intent notificationIntent = new Intent(context,
                PlayActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.title_icon)
                .setContentIntent(contentIntent);

        return builder;
    }

    /**
     * Channel name must be non-empty, but title and artist need only be non-null, so empty strings
     * pass; the song sid is not checked.
     */
    private boolean checkValidState(RadioState state) {
        return state != null
                && state.channel != null
                && !StringUtils.isEmpty(state.channel.name)
                && state.song != null
                && state.song.title != null
                && state.song.artist != null;
    }
}
