/*
 * Base for home-screen widgets that show the radio's state and send it commands. Subclasses
 * override stopViews and playViews to build layouts and wire buttons to the PendingIntent
 * factories here, whose broadcasts carry Consts.INTENT_RADIO_COMMAND with an int "cmd". onUpdate
 * and state broadcasts in onReceive both run updateUI, which picks the stopped or playing layout
 * and pushes it to every widget instance of the concrete subclass.
 */
package fm.douban.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import fm.douban.Consts;
import fm.douban.service.RadioService;
import fm.douban.service.RadioState;

import org.jetbrains.annotations.Nullable;

public abstract class WidgetProvider extends AppWidgetProvider {

    /**
     * Returns null here, so updateUI changes nothing; subclasses supply the stopped layout, which
     * is also used when no state is known.
     */
    public RemoteViews stopViews(Context context) {
        return null;
    }

    public RemoteViews playViews(Context context, RadioState state) {
        return null;
    }

    public PendingIntent startIntent(Context c) {
        return PendingIntent.getService(c, 0, new Intent(c, RadioService.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public PendingIntent likeIntent(Context c, boolean isLove) {
        Intent intent = new Intent(Consts.INTENT_RADIO_COMMAND);
        intent.putExtra("cmd", 4);
        // The request code equals the cmd value because PendingIntents that differ only in extras
        // count as one; sharing a code under FLAG_UPDATE_CURRENT would make every button send
        // whichever cmd was written last.
        return PendingIntent.getBroadcast(c, 4, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public PendingIntent hateIntent(Context c) {
        Intent intent = new Intent(Consts.INTENT_RADIO_COMMAND);
        intent.putExtra("cmd", 5);
        return PendingIntent.getBroadcast(c, 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public PendingIntent skipIntent(Context c) {
        Intent intent = new Intent(Consts.INTENT_RADIO_COMMAND);
        intent.putExtra("cmd", 6);
        return PendingIntent.getBroadcast(c, 6, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public PendingIntent playerIntent(Context c, Class<?> activity) {
        Intent intent = new Intent(c, activity);
        // NEW_TASK is needed to start an activity from the widget host, outside any activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(c, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public PendingIntent pauseIntent(Context c) {
        Intent intent = new Intent(Consts.INTENT_RADIO_COMMAND);
        intent.putExtra("cmd", 2);
        return PendingIntent.getBroadcast(c, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public PendingIntent resumeIntent(Context c) {
        Intent intent = new Intent(Consts.INTENT_RADIO_COMMAND);
        intent.putExtra("cmd", 1);
        return PendingIntent.getBroadcast(c, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public PendingIntent quitIntent(Context c) {
        Intent intent = new Intent(Consts.INTENT_RADIO_COMMAND);
        intent.putExtra("cmd", 3);
        return PendingIntent.getBroadcast(c, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Shows the stopped layout first because no state is known yet, then sends command 8 to
        // the service.
        updateUI(context, null);
        RadioService.sendCommand(context, 8);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();

        if (action.equals(Consts.INTENT_RADIO_STATE)) {
            // A missing "state" extra gives null, which shows the stopped layout.
            RadioState state = intent.getParcelableExtra("state");
            updateUI(context, state);
        }
    }

    private void updateUI(Context context, @Nullable RadioState state) {
        RemoteViews views;

        if (state == null || state.isStoped) {
            views = stopViews(context);
        } else {
            views = playViews(context, state);
        }

        if (views != null) {
            applyUpdate(context, views);
        }
    }

    private void applyUpdate(Context context, RemoteViews views) {
        if (views != null) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // Looking up ids by this.getClass() updates only the concrete subclass's instances, so
            // providers sharing this base keep their own layouts.
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, this
                    .getClass()));

            if (ids != null) {
                for (int i = 0; i < ids.length; i++) {
                    manager.updateAppWidget(ids[i], views);
                }
            }
        }
    }
}
