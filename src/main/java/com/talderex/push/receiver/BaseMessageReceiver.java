package com.talderex.push.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.talderex.push.internal.Logger;
import com.talderex.push.internal.Settings;
import com.talderex.push.model.PushMessage;
import com.talderex.push.service.BackgroundService;

import java.util.HashSet;
import java.util.Set;

/**
 * This class should and just receive broadcast. You should extend this class
 * and implement {@link #onMessageReceived(Context, com.talderex.push.model.PushMessage, android.os.Bundle)}
 * to process push received.
 * <p/>
 * The raw received message is available through {@link #getMessageRaw()}
 * while it is being handled.
 * <p/>
 * The message could contain your app's extra field. You can parse and found it
 * by json parse it.
 * <p/>
 * The <tt>extras</tt> contains the running state of artery.
 */
@SuppressWarnings("unused")
public abstract class BaseMessageReceiver extends WakefulBroadcastReceiver {
	public static final String TAG = "DPush-v221:MessageReceiver";
	private String mMessageRaw;
	private static Set<String> sMessageIds = new HashSet<String>();

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (context == null || intent == null) {
			return;
		}
		Context appContext = context.getApplicationContext();

		final String action = intent.getAction();
		if ("com.talderex.artery.action.MESSAGE_RECEIVE".equals(action)) {
            // increase the result code and record the receiving package
            int resultCode = getResultCode() + 1;
            String result = resultCode + ":" + appContext.getPackageName();
            setResult(resultCode, result, null);

			handlePushMessage(intent, appContext);
		} else {
			Logger.w(TAG, "onReceive()"
					+ " unknown action=" + action);
		}
	}

	private void handlePushMessage(Intent intent, Context context) {
		String messageRaw = intent.getStringExtra("extra_message");
		String topic = intent.getStringExtra("mqtt_topic");
		PushMessage pushMessage = PushMessage.from(messageRaw, topic);
		if (pushMessage == null || pushMessage.isInvalid()) {
			Logger.w(TAG, "handlePushMessage()"
					+ " invalid push:" + pushMessage);
			return;
		}
		if (isDuplicateMessage(context, pushMessage)) {
			Logger.w(TAG, "handlePushMessage()"
					+ " duplicate message:" + pushMessage);
			return;
		}

		mMessageRaw = messageRaw;
		Bundle extras = intent.getExtras();
		if (1 == pushMessage.typeId) {
			BackgroundService.messageReport(context, pushMessage.id, extras);
			onMessageReceived(context, pushMessage, extras);
		} else if (2 == pushMessage.typeId) {
			onNotificationReceived(context, pushMessage, extras);
		} else {
			Logger.w(TAG, "handlePushMessage()"
					+ " unknown type:" + pushMessage.type);
		}
		mMessageRaw = null;
	}

	private static boolean isDuplicateMessage(Context context,
			PushMessage pushMessage) {
		// HashSet of messageIds
		if (sMessageIds.contains(pushMessage.id)) {
			return true;
		} else {
			sMessageIds.add(pushMessage.id);
		}

		// local saved messageId
		Settings st = Settings.getInstance(context);
		String lastMessageId = st.getLastReceivedMessageId();
		if (pushMessage.id.equals(lastMessageId)) {
			return true;
		}

		// message id to next check
		st.saveLastReceivedMessageId(pushMessage.id);
		return false;
	}

	protected String getMessageRaw() {
		return mMessageRaw;
	}

    protected void onNewDeviceId(Context context, String deviceId, Bundle extras) { }

	protected void onNotificationReceived(Context context,
			PushMessage pushMessage, Bundle extras) {
	}

	protected abstract void onMessageReceived(Context context,
			PushMessage pushMessage, Bundle extras);
}
