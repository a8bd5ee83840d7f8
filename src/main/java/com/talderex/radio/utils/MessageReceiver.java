/*
 * Turns a push broadcast into a tap-to-play notification. onReceive accepts only one action and
 * reads the "extra_message" JSON. getMessageFromJsonMessage decodes it twice: first the outer
 * envelope, then the payload string inside it. showNotification then posts a notification that
 * opens PlayActivity with the song URL and name. onReceive stores the receiver Context in a field,
 * and showNotification relies on that field, so it is only meaningful after onReceive has run.
 */
package com.talderex.radio.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.talderex.radio.FMApp;
import com.talderex.radio.R;
import com.talderex.radio.ui.mediaplay.PlayActivity;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class MessageReceiver extends BroadcastReceiver {
	private PendingIntent pendingIntent;
	private NotificationCompat.Builder builder;//通知
	private NotificationManager notificationManager;//通知管理器
	private Notification notification;
	private Context context;
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		Log.d("demo", "intent:" + intent + ", message:" + intent.getStringExtra("extra_message"));
		// Any broadcast with a different action is ignored without logging.
		if (TextUtils.equals(intent.getAction(), "com.talderex.artery.action.MESSAGE_RECEIVE")) {
			String message = intent.getStringExtra("extra_message");
			if (TextUtils.isEmpty(message)) {
				return;
			}
			// A null result means malformed JSON or no message envelope, and nothing is shown.
			MessageObject messageObject = getMessageFromJsonMessage(message);
			if (messageObject != null) {
				// The uri becomes the song URL and message becomes the song name; with no uri
				// there is nothing to play.
				if (!TextUtils.isEmpty(messageObject.uri)){
					showNotification(messageObject.uri, messageObject.message);
				}
			}
		}
	}
	
	/**
	 * The inner payload shape, which Gson fills by matching JSON keys to these field names.
	 */
	private class MessageObject {
		public String message;
		public String type;
		public String uri;
		
	}
	
	private class Message {
		public String id;
		public String payload;
		
	}
	
	private class Target {
		public String app_package_name;
		
	}
	
	/**
	 * The outer envelope, e.g.
	 * {"message":{"id":"1","payload":"{\"uri\":\"…\",\"message\":\"Song\"}"},"target":{…}};
	 * payload is itself a JSON string that needs a second decode.
	 */
	private class SongMessage{
		public Message message;
		public Target target;
	}
	
	private MessageObject getMessageFromJsonMessage(String jsonMessage) {
		Gson gson = new Gson();
		try {
			SongMessage songMessage = gson.fromJson(jsonMessage, SongMessage.class);
			if (songMessage == null || songMessage.message == null) {
				return null;
			}
			String jsonMessageObject = songMessage.message.payload;
			// Gson returns null for a null or empty payload, so callers must handle null here too.
			return gson.fromJson(jsonMessageObject, MessageObject.class);
		} catch (JsonParseException e) {
			return null;
		}
	}
	
	private void showNotification(String url, String songName) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		
		notificationManager = (NotificationManager) FMApp.getFMApp().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, PlayActivity.class);
        // These extras tell the activity to start the pushed song rather than open normally.
        intent.putExtra("play_push_song", true);
        intent.putExtra("songUrl", url);
        intent.putExtra("songName", songName);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so a tap always carries the latest push.
        pendingIntent = PendingIntent.getActivity(context, 0, intent,
        		PendingIntent.FLAG_UPDATE_CURRENT);
        
        builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setContentText(songName);
        builder.setContentIntent(pendingIntent);
        notification = builder.build();

        // The fixed id 0 replaces any earlier notification from this receiver instead of stacking
        // a new one.
        notificationManager.notify(0, notification);
	}
}
