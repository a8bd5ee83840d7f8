/*
 * Base for the radio widgets: turns state broadcasts into RemoteViews pushed to every instance of
 * the concrete subclass. Subclasses supply stopViews and playViews and store an enabled flag. The
 * base supplies PendingIntents that broadcast the RADIO_COMMAND action with an int "cmd" extra,
 * start RadioService, or open an activity. onUpdate draws the stopped views and then sends command
 * 8 to RadioService. onReceive redraws only on a RADIO_STATE broadcast while the enabled flag is
 * set.
 */
package com.talderex.radio.view;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.talderex.radio.service.RadioService;
import com.talderex.radio.service.RadioState;

import priberix.log.NLog;

public abstract class WidgetProvider extends AppWidgetProvider {

    private static final String TAG = WidgetProvider.class.getSimpleName();
    
    /**
     * The default null means "no update": updateUI skips applying it, so subclasses without a
     * stopped layout leave their widget untouched.
     */
    public RemoteViews stopViews(Context context) {
        return null;
    }

    public RemoteViews playViews(Context context, RadioState state) {
        return null;
    }
    
    public PendingIntent startIntent(Context context) {
        return PendingIntent.getService(context, 0, new Intent(context,
                RadioService.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * The request code equals the cmd value. These intents differ only in their extras, so a
     * shared request code would make FLAG_UPDATE_CURRENT overwrite one PendingIntent's cmd, and
     * every button would send the last command built.
     */
    public PendingIntent likeIntent(Context context, boolean like) {
        Intent intent = new Intent("com.talderex.radio.intent.RADIO_COMMAND");
        intent.putExtra("cmd", 4);
        return PendingIntent.getBroadcast(context,
                4, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public PendingIntent hateIntent(Context context) {
        Intent intent = new Intent("com.talderex.radio.intent.RADIO_COMMAND");
        intent.putExtra("cmd", 5);
        return PendingIntent.getBroadcast(context,
                5, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    public PendingIntent skipIntent(Context context) {
        Intent intent = new Intent("com.talderex.radio.intent.RADIO_COMMAND");
        intent.putExtra("cmd", 6);
        return PendingIntent.getBroadcast(context,
                6, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    /**
     * NEW_TASK is needed because the activity is started from a widget, not from an activity
     * context. Request code 0 does not clash with startIntent, since activity and service
     * PendingIntents are kept apart.
     */
    public PendingIntent playerIntent(Context context, Class<?> clzz) {
        Intent intent = new Intent(context, clzz);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public PendingIntent pauseIntent(Context context) {
        Intent intent = new Intent("com.talderex.radio.intent.RADIO_COMMAND");
        intent.putExtra("cmd", 2);
        return PendingIntent.getBroadcast(context,
                2, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    public PendingIntent resumeIntent(Context context) {
        Intent intent = new Intent("com.talderex.radio.intent.RADIO_COMMAND");
        intent.putExtra("cmd", 1);
        return PendingIntent.getBroadcast(context, 1,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
    
    public PendingIntent quitIntent(Context context) {
        Intent intent = new Intent("com.talderex.radio.intent.RADIO_COMMAND");
        intent.putExtra("cmd", 3);
        return PendingIntent.getBroadcast(context,
                3, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        // The appWidgetIds argument is not used. A null state draws stopViews on all instances,
        // and command 8 is sent to the service afterwards.
        updateUI(context, null);
        RadioService.sendCommand(context, 8);
    }

    @Override
    public void onEnabled(Context context) {
        // The platform calls onEnabled when the first instance of this provider is added and
        // onDisabled when the last is removed. The flag therefore tracks whether any instance
        // exists.
        super.onEnabled(context);
        setWidgetEnabled(context, true);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        setWidgetEnabled(context, false);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive first dispatches the standard widget actions to onUpdate, onEnabled and
        // onDisabled.
        super.onReceive(context, intent);
        String action = intent.getAction();
        boolean enabled = getWidgetEnabled(context);
        NLog.d(TAG, "action:" + action + ", enabled:" + enabled);
        if (action.equals("com.talderex.radio.intent.RADIO_STATE")) {
            if (enabled) {
                // The RadioState is read from the "state" extra of the broadcast.
                RadioState radioState = intent.getParcelableExtra("state");
                updateUI(context, radioState);
                
                NLog.d("WidgetProvider", "onReceive_wdiget:"+radioState.channel);
            }
        }
    }
    
    private void updateUI(Context context, RadioState radioState) {
        RemoteViews widgetView = null;
        // A null state, as passed by onUpdate, or a stopped one, selects stopViews; any other
        // state goes to playViews.
        if (radioState == null || radioState.isStoped) {
            widgetView = stopViews(context);
        } else {
            widgetView = playViews(context, radioState);
        }
        if (widgetView != null) {                
            applyUpdate(context, widgetView);
        }
    }
    
    private void applyUpdate(Context context, RemoteViews views) {
        if (views != null) {                   
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // Instances are looked up by the runtime subclass, so each widget kind updates only
            // its own instances, and all of them get the same views.
            int[] widgetIds = manager.getAppWidgetIds(new ComponentName(context,
                    this.getClass()));
            if (widgetIds != null) {
                for (int i = 0; i < widgetIds.length; i++) {
                    manager.updateAppWidget(widgetIds[i], views);
                }
            }
        }
    }

    /**
     * Subclasses back this flag with a shared preference under their own key.
     */
    abstract boolean getWidgetEnabled(Context context);

    abstract void setWidgetEnabled(Context context, boolean enabled);
}
