/*
 * Drives the home-screen radio widget as a three-state machine (idle, loading, playing) held in
 * static fields for the life of the process. Other code calls the static send methods, which
 * broadcast WIDGET_CMD with code 1, 2 or 3. onReceive handles these, pushes a new RemoteViews
 * layout to every instance of this provider and records the new state. The idle layout's power
 * button starts the radio service, loading wires only the logo, and playing wires song title,
 * like, skip, trash, power and expand buttons. onUpdate resets the given instances to idle and
 * broadcasts RADIO_COMMAND cmd 10.
 */
package com.talderex.radio.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.talderex.radio.R;
import com.talderex.radio.ui.mediaplay.PlayActivity;

public class RadioWidgetProvider extends AppWidgetProvider {
	
	final private static int WIDGET_STATE_IDLE = 1003;
	final private static int WIDGET_STATE_LOADING = 1001;
	final private static int WIDGET_STATE_PLAYING = 1002;
	/**
	 * A fresh process starts idle, so codes 1 and 3 are ignored until a code 2 moves the widget to
	 * loading.
	 */
	private static int state = WIDGET_STATE_IDLE;
	
	private static String logTag = "DB_WidgetProvider";
	private static Intent serviceIntent = new Intent("com.talderex.intent.RADIO_SERVICE");		
	/**
	 * Last non-empty title passed to updatePlayerViews; an empty song leaves this value as it was.
	 */
	private static String currentSong = "";
	/**
	 * Changed only by updates whose like is not -1: a like of 1 sets true, and any other value
	 * sets false.
	 */
	private static boolean liked = false;
	
	@SuppressWarnings("unused")
	private static boolean isPlaying = false;
	
	/**
	 * Code 1 returns every widget to the idle layout unless it is already idle.
	 */
	public static void sendOffCommand(Context context) {
		Intent intent = new Intent("com.talderex.intent.WIDGET_CMD");
		intent.putExtra("code", 1);
		context.sendBroadcast(intent);
		String logMessage = "offWidget " + intent.toString();
	}
	
	private static void showLoadingWidget(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_loading);
		
	    Intent noQuit = new Intent(context, PlayActivity.class);
	    noQuit.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    // Request code 0 with FLAG_UPDATE_CURRENT yields one shared PendingIntent for this
	    // PlayActivity intent, which the other layouts build the same way.
	    PendingIntent notQuitPendingIntent = PendingIntent.getActivity(context, 0, noQuit, PendingIntent.FLAG_UPDATE_CURRENT);
	    views.setOnClickPendingIntent(R.id.logoWidget, notQuitPendingIntent);
	    
	    for (int i = 0; i < appWidgetIds.length; ++i) {
	    	String logMessage = "reset : " + appWidgetIds[i];
	        appWidgetManager.updateAppWidget(appWidgetIds[i], views);
	    }
	}
	
	/**
	 * Pushes to every instance found through AppWidgetManager, not just the ids of a given update.
	 * like is -1 to keep the heart state, 1 for liked, anything else for not liked; trashEnabled
	 * decides whether the trash button gets a click action.
	 */
	private static void updatePlayerViews(Context context, String song, int like, boolean trashEnabled) {
		String logMessage = "update old " + currentSong + " : " + song + ":" + like + ":" + trashEnabled;

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_player);
		
		if (!song.equals("")) {
			currentSong = song;
			views.setTextViewText(R.id.songName, currentSong);
		}
		
		Intent quitIntent = new Intent("com.talderex.intent.RADIO_COMMAND");
		quitIntent.putExtra("cmd", 9);
		PendingIntent quitPendingIntent = PendingIntent.getBroadcast(context, 0, quitIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    views.setOnClickPendingIntent(R.id.powerButton, quitPendingIntent);
	    String quitMessage = "set PendingIntent quit: " + quitPendingIntent.toString();
	    
	    Intent noQuit = new Intent(context, PlayActivity.class);
	    noQuit.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    PendingIntent notQuitPendingIntent = PendingIntent.getActivity(context, 0, noQuit, PendingIntent.FLAG_UPDATE_CURRENT);
	    views.setOnClickPendingIntent(R.id.expandButton, notQuitPendingIntent);
	    
	    // -1 keeps the previous like state
	    if (like != -1) 
	    	liked = (like == 1);
	    // The broadcast carries the opposite of the current state, so a tap asks to toggle. With
	    // liked true it sends like=false and shows heart_3.
	    Intent intent = new Intent("com.talderex.intent.WIDGET_LIKE");
		intent.putExtra("cmd", 3);
		intent.putExtra("like", !liked);
		String heartIntentMessage = "set Intent heart: " + intent.toString();
		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setImageViewResource(R.id.heartButton, liked ? R.drawable.heart_3 : R.drawable.heart_1);
		views.setOnClickPendingIntent(R.id.heartButton, pendingIntent);
        String heartMessage = "set PendingIntent heart : " + pendingIntent.toString();
        
		intent = new Intent("com.talderex.intent.WIDGET_SKIP");
		intent.putExtra("cmd", 5);
		String skipIntentMessage = "set Intent skip : " + intent.toString() + " : 5";
		
		// The distinct actions WIDGET_LIKE, WIDGET_SKIP and WIDGET_HATE keep these request-code-0
		// broadcasts from replacing one another, since PendingIntent matching compares actions but
		// not extras.
		pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		String skipMessage = "set PendingIntent skip : " + pendingIntent.toString();
		views.setOnClickPendingIntent(R.id.skipButton, pendingIntent);
		
		// When trash is disabled, the image switches to trash_2 and this new view gets no click
		// action for it.
		if (trashEnabled) {
			intent = new Intent("com.talderex.intent.WIDGET_HATE");
			intent.putExtra("cmd", 4);
			pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setImageViewResource(R.id.trashButton, R.drawable.trash_1);
			views.setOnClickPendingIntent(R.id.trashButton, pendingIntent);
			String trashMessage = "set PendingIntent trash: " + pendingIntent.toString();
		} else
			views.setImageViewResource(R.id.trashButton, R.drawable.trash_2);
			
		ComponentName ourWidget = new ComponentName(context, RadioWidgetProvider.class);	
		AppWidgetManager appManager = AppWidgetManager.getInstance(context);
	    // With no placed instances the loop pushes nothing.
	    int[] appWidgetIds = appManager.getAppWidgetIds(ourWidget);
	    if (appWidgetIds != null) {
	    	for (int i = 0; i < appWidgetIds.length; ++i) {
	    		String updateMessage = "update : " + appWidgetIds[i];
	    		appManager.updateAppWidget(appWidgetIds[i], views);
	    	}
	    }
	}
	
	/**
	 * Broadcasts code 3 with the song, like and trash extras that onReceive passes to
	 * updatePlayerViews. With wait true, the calling thread is blocked for 800 ms first.
	 */
	public static void sendUpdateCommand(Context context, String song, int like, boolean trashEnabled, boolean wait) {
		Intent intent = new Intent("com.talderex.intent.WIDGET_CMD");
		intent.putExtra("code", 3);
		intent.putExtra("song", song);
		intent.putExtra("like", like);	
		intent.putExtra("trash", trashEnabled);
		
		String logString = song + " : " + like + " : " + trashEnabled;
		
		if (wait)
			try {
				Thread.sleep(800);
			} catch (InterruptedException e) {
				e.toString();
			}			
		
		context.sendBroadcast(intent);
	}
	
	/**
	 * Code 2 moves an idle widget to the loading layout and is ignored in any other state.
	 */
	public static void sendRefreshCommand(Context context) {
		Intent intent = new Intent("com.talderex.intent.WIDGET_CMD");
		intent.putExtra("code", 2);
		context.sendBroadcast(intent);
	}
	
	private static void showIdleWidget(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
	
		// The power button starts the radio service directly through serviceIntent rather than
		// through a broadcast.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    views.setOnClickPendingIntent(R.id.powerButton, pendingIntent);
	    
	    Intent noQuit = new Intent(context, PlayActivity.class);
	    noQuit.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    PendingIntent notQuitPendingIntent = PendingIntent.getActivity(context, 0, noQuit, PendingIntent.FLAG_UPDATE_CURRENT);
	    views.setOnClickPendingIntent(R.id.logoWidget, notQuitPendingIntent);
	    
	    for (int i = 0; i < appWidgetIds.length; ++i) {
	    	String logMessage = "reset : " + appWidgetIds[i];
	        appWidgetManager.updateAppWidget(appWidgetIds[i], views);
	    }
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String receiveMessage = "onReceive : " + intent.toString();
		
		// The superclass dispatches the standard widget actions, such as updates to onUpdate,
		// before the custom command is checked.
		super.onReceive(context, intent);
		if (intent.getAction().equals("com.talderex.intent.WIDGET_CMD")) {
			// A missing code defaults to 1 and is handled as the off command.
			int code = intent.getIntExtra("code", 1);
			String codeMessage = "onReceive : INTENT_WIDGET_CMD code=" + code;
			
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			ComponentName ourWidget = new ComponentName(context, RadioWidgetProvider.class);
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(ourWidget);
			
			switch (code) {
			case 1:
				if (state != WIDGET_STATE_IDLE) {
					showIdleWidget(context, appWidgetManager, appWidgetIds);
					state = WIDGET_STATE_IDLE;
				}
				break;
				
			case 2:
				if (state == WIDGET_STATE_IDLE) {
					showLoadingWidget(context, appWidgetManager, appWidgetIds);
					state = WIDGET_STATE_LOADING;
				}
				break;

			// Updates apply in the loading or playing state and always move to playing. like
			// defaults to -1, so a missing extra keeps the heart state. The case has no break and
			// falls into default, which only breaks.
			case 3:
				if (state != WIDGET_STATE_IDLE) {
					String song = intent.getStringExtra("song");
					int like = intent.getIntExtra("like", -1);
					boolean trashEnabled = intent.getBooleanExtra("trash", false);			
					updatePlayerViews(context, song, like, trashEnabled);
					state = WIDGET_STATE_PLAYING;
				}
				
			default:
				break;
			}
		}
	}
	
	/**
	 * Resets the ids given by the host to idle without changing state, then broadcasts
	 * RADIO_COMMAND with cmd 10.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		showIdleWidget(context, appWidgetManager, appWidgetIds);
		Intent intent = new Intent("com.talderex.intent.RADIO_COMMAND");
		intent.putExtra("cmd", 10);
		context.sendBroadcast(intent);
	}
}
