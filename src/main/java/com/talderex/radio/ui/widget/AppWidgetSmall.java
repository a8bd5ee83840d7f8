/*
 * Drives the small home-screen widget: it draws the current track, cover, play state, ban/previous
 * and like buttons, and wires each button to a MediaPlaybackService command. When the system asks
 * for an update, onUpdate pushes a default layout and broadcasts a refresh request to the radio
 * command receiver. MediaPlaybackService then calls notifyChange or performUpdate on the shared
 * instance. Each update builds a fresh RemoteViews, sets its content, links the buttons and pushes
 * it either to the given widget ids or to every instance of this provider.
 */
package com.talderex.radio.ui.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.talderex.radio.R;
import com.talderex.radio.mediaplayer.MediaPlaybackService;
import com.talderex.radio.ui.mediaplay.PlayActivity;
import com.talderex.radio.utils.ServiceUtils;

public class AppWidgetSmall extends AppWidgetBase {
    /**
     * Command value placed in the radio_command broadcast so the receiver knows to refresh these
     * widgets.
     */
    public static final String CMD_APP_WIDGET_UPDATE = "app_widget_large_update";

    private static final String TAG = "AppWidgetLarge";
    private static AppWidgetSmall sInstance;

    /**
     * Lazily creates one shared instance; synchronized so two callers cannot each create their
     * own.
     */
    public static synchronized AppWidgetSmall newInstance() {
        if (sInstance == null) {
            sInstance = new AppWidgetSmall();
        }
        return sInstance;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // Show the default widget until the service pushes real state
        defaultAppWidget(context, appWidgetIds);
        // Refresh widget by radioService
        Intent intent = new Intent("com.talderex.radio.action.radio_command");
        intent.putExtra("com.talderex.radio.extra_cmd", CMD_APP_WIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        // Deliver only to dynamically registered receivers
        intent.setFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        context.sendBroadcast(intent);
    }

    private void defaultAppWidget(Context context, int[] appWidgetIds) {
        final RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.small_widget);

        // With all flags false, the default layout links next, previous (not ban) and like, with
        // the track text and cover still active.
        linkButtons(context, views, false, false, false);
        pushUpdate(context, appWidgetIds, views);
    }

    private void pushUpdate(Context context, int[] appWidgetIds,
                            RemoteViews views) {
        // Update specific list of appWidgetIds if given, otherwise default to all
        final AppWidgetManager gm = AppWidgetManager.getInstance(context);
        // A null array means every placed instance of this provider class gets the same views.
        if (appWidgetIds != null) {
            gm.updateAppWidget(appWidgetIds, views);
        } else {
            gm.updateAppWidget(new ComponentName(context, this.getClass()), views);
        }
    }

    /**
     * Lets notifyChange skip building views when no widget of this class is on the home screen.
     */
    private boolean hasInstances(Context context) {
        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = awm.getAppWidgetIds(new ComponentName(context, this.getClass()));
        return appWidgetIds.length > 0;
    }

    /**
     * Refresh the widgets, if any exist, when the playback service reports a change.
     */
    public void notifyChange(MediaPlaybackService service, String what) {
        if (hasInstances(service)) {
            // These five events trigger a normal redraw of every widget; "quit" redraws in
            // quitting mode; any other event is ignored.
            if ("com.talderex.radio.meta_change".equals(what) || "com.talderex.radio.state_change".equals(what)
                    || "com.talderex.radio.cover_change".equals(what) || "com.talderex.radio.channel_change".equals(what)
                    || "com.talderex.radio.like.state.change".equals(what)) {
                performUpdate(service, null);
            } else if ("com.talderex.radio.quit".equals(what)) {
                performUpdate(service, null, true);
            }
        }
    }

    /**
     * Update all active widget instances by pushing changes
     */
    public void performUpdate(MediaPlaybackService service, int[] appWidgetIds) {
        performUpdate(service, appWidgetIds, false);
    }

    /**
     * When quitting, the play control shows as stopped and the next, ban/previous and like buttons
     * become inert.
     */
    private void performUpdate(MediaPlaybackService service, int[] appWidgetIds, boolean quitting) {
        final RemoteViews views = new RemoteViews(service.getPackageName(),
                R.layout.small_widget);

        final String trackName = service.getTrackName();
        final String artistName = service.getArtistName();
        final boolean isPlaying = service.isPlaying();
        final int playbackListType = service.getPlaybackListType();
        final boolean isLike = service.isLiked();
        final Bitmap bitmap = ServiceUtils.getCover();
        // An empty track name leaves the layout's default text. Otherwise track and artist are
        // joined, so "A" and "B" give "A -  B" with two spaces after the dash.
        if (!TextUtils.isEmpty(trackName)) {
            views.setTextViewText(R.id.app_widget_small_line_one, trackName + " -  " + artistName);
        }

        // Without a cached cover, the default cover drawable is shown so an old bitmap does not
        // linger.
        if (bitmap != null) {
            views.setImageViewBitmap(R.id.app_widget_small_image, bitmap);
        } else {
            views.setImageViewResource(R.id.app_widget_small_image, R.drawable.ic_widget_cover_default);
        }

        // The view with the pause id, whose click sends the play action, is hidden only while
        // audio is playing and not quitting.
        if (isPlaying && !quitting) {
            views.setViewVisibility(R.id.app_widget_small_pause, View.INVISIBLE);
        } else {
            views.setViewVisibility(R.id.app_widget_small_pause, View.VISIBLE);
        }
        // The same showBan flag picks both the button's image here and its click action in
        // linkButtons, so picture and action stay matched.
        boolean showBan = showBanImage(playbackListType);
        if (showBan) {
            views.setImageViewResource(R.id.app_widget_small_ban, R.drawable.ic_widget_trash_enabled);
        } else {
            views.setImageViewResource(R.id.app_widget_small_ban, R.drawable.ic_widget_pre_enabled);
        }

        if (isLike) {
            views.setImageViewResource(R.id.app_widget_small_fav, R.drawable.ic_widget_like_checked);
        } else {
            views.setImageViewResource(R.id.app_widget_small_fav, R.drawable.ic_widget_like_enabled);
        }
        // Links are rebuilt on every update because each push replaces the whole RemoteViews.
        linkButtons(service, views, isLike, showBan, quitting);
        pushUpdate(service, appWidgetIds, views);
    }

    /**
     * Each service PendingIntent uses its view id as request code, so the buttons get separate
     * PendingIntents instead of replacing one another.
     */
    private void linkButtons(Context context, RemoteViews views,
                             boolean isLike, boolean showBan, boolean quitting) {
        // Link actions buttons to intents
        final ComponentName serviceName = new ComponentName(context, MediaPlaybackService.class);

        Intent intentPlayActivity = new Intent(context, PlayActivity.class);
        // The track line opens PlayActivity regardless of the quitting flag.
        PendingIntent pendingPlayActivity = PendingIntent.getActivity(context, 0, intentPlayActivity, 0);
        views.setOnClickPendingIntent(R.id.app_widget_small_line_one, pendingPlayActivity);

        // The cover image sends pause and the pause view sends play; these two stay linked even
        // while quitting.
        views.setOnClickPendingIntent(R.id.app_widget_small_image,
                buildPendingIntent(context, "com.talderex.radio.pause",
                        R.id.app_widget_small_image, serviceName));
        views.setOnClickPendingIntent(R.id.app_widget_small_pause,
                buildPendingIntent(context, "com.talderex.radio.play",
                        R.id.app_widget_small_pause, serviceName));
        // While quitting, next points at the dummy receiver instead of the service.
        if (!quitting) {
            views.setOnClickPendingIntent(
                    R.id.app_widget_small_next,
                    buildPendingIntent(context, "com.talderex.radio.next",
                            R.id.app_widget_small_next, serviceName));
        } else {
            views.setOnClickPendingIntent(
                    R.id.app_widget_small_next,
                    buildDummyIntent(context, R.id.app_widget_small_next));
        }
        // Ban applies to the channel list types accepted by showBanImage; for other types the same
        // button goes to the previous track.
        if (!quitting) {
            if (showBan) {
                views.setOnClickPendingIntent(
                        R.id.app_widget_small_ban,
                        buildPendingIntent(context, "com.talderex.radio.ban",
                                R.id.app_widget_small_ban, serviceName));
            } else {
                views.setOnClickPendingIntent(
                        R.id.app_widget_small_ban,
                        buildPendingIntent(context, "com.talderex.radio.prev",
                                R.id.app_widget_small_ban, serviceName));
            }
        } else {
            views.setOnClickPendingIntent(
                    R.id.app_widget_small_ban,
                    buildDummyIntent(context, R.id.app_widget_small_ban));
        }

        // The like button sends the opposite of the current state: cancel.like when liked, like
        // when not.
        if (!quitting) {
            if (isLike) {
                views.setOnClickPendingIntent(
                        R.id.app_widget_small_fav,
                        buildPendingIntent(context, "com.talderex.radio.cancel.like",
                                R.id.app_widget_small_fav, serviceName));
            } else {
                views.setOnClickPendingIntent(
                        R.id.app_widget_small_fav,
                        buildPendingIntent(context, "com.talderex.radio.like",
                                R.id.app_widget_small_fav, serviceName));
            }

        } else {
            views.setOnClickPendingIntent(
                    R.id.app_widget_small_fav,
                    buildDummyIntent(context, R.id.app_widget_small_fav));
        }

    }
}
