/*
 * Takes each MQTT message, parses it into a PushMessage and drops it if it is invalid, already
 * seen, or inside the target app's quiet hours. Surviving messages first get their feedback saved
 * and reported. They are then dispatched by typeId: broadcast to the target app, shown as a
 * notification, ignored, or shown as a debug notification. Two pieces of state are shared across
 * calls. mNotificationId counts down for every notification this instance posts. mMessageIds holds
 * the ids seen so far, and ids are never removed from it.
 */
package com.talderex.push.processor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.talderex.push.DebugConfig;
import com.talderex.push.R;
import com.talderex.push.internal.DebugSender;
import com.talderex.push.internal.Logger;
import com.talderex.push.internal.Settings;
import com.talderex.push.internal.util.PackageUtils;
import com.talderex.push.model.MessageNotification;
import com.talderex.push.model.PushMessage;
import com.talderex.push.service.BackgroundService;
import com.talderex.push.service.PushService;
import com.talderex.push.utils.ArteryUtils;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Process push messages
 */
public class PushMessageProcessor implements MessageProcessor {
	private static final String TAG = "PushMessageProcessor";
	/**
	 * The counter is decremented before each notify. The first notification gets Integer.MAX_VALUE
	 * - 1, the next Integer.MAX_VALUE - 2, and regular and debug notifications draw from the same
	 * sequence.
	 */
	private int mNotificationId = Integer.MAX_VALUE;
	private PushService mService;
	private volatile Set<String> mMessageIds;
	private DebugSender mSender;

	public PushMessageProcessor(PushService pushService) {
		mService = pushService;
		mSender = DebugSender.get(mService);
		mMessageIds = new HashSet<String>();
	}

	@Override
	public void process(String topic, MqttMessage message) {
		onMessageReceived(topic, message);
	}

	private void onMessageReceived(String topic, MqttMessage message) {
		// 1. check message
		PushMessage pushMessage = PushMessage.from(message, topic);
		if (pushMessage == null || pushMessage.isInvalid()) {
			// A message that cannot be parsed stops here, before it is recorded as seen and before
			// any feedback is saved.
			mSender.w("onMessageReceived() invalid push.");
			return;
		}
		mSender.v("onMessageReceived() message id="
				+ pushMessage.id);

        if (DebugConfig.DEBUG) {
            String msg = "message received " + pushMessage.id + " to " + pushMessage.target.packageName;
            Logger.fd(TAG, msg);
        }

		// 2. check duplicates
		if (isDuplicateMessage(pushMessage)) {
			// Returning before checkMessageFeedback means a redelivered message saves and reports
			// no second feedback.
			mSender.d("onMessageReceived() duplicate id="
					+ pushMessage.id + ", ignore message");
			return;
		}

		// 3. check no_disturbing
		if (isNoDisturbingPeriod(pushMessage.target.packageName)) {
			// The duplicate check has already recorded this id. So a message dropped for quiet
			// hours is still treated as a duplicate if it arrives again later.
			mSender.d("onMessageReceived() in no disturbing period, ignore message");
			return;
		}

		// 4. save & return feedback
		checkMessageFeedback(pushMessage);

		// 5. dispatch message and show notification
		handleMessageReceived(pushMessage);
	}

	private void handleMessageReceived(PushMessage pushMessage) {
		mSender.v("handleMessageReceived() type="
				+ pushMessage.type);
		// Feedback has already been sent by this point, so type 3 is acknowledged but not shown.
		// Type 4 produces nothing outside debug builds.
		switch (pushMessage.typeId) {
		case 1:
			broadcastMessageToApp(pushMessage); // push to App
			break;
		case 2:
			showMessageNotification(pushMessage); // show notification
			break;
		case 3:
			break;
		case 4:
			if (DebugConfig.DEBUG) {
				showDebugNotification(pushMessage); // show debug notification
			}
			break;
		default:
			mSender.w("handleMessageReceived() unknown type");
			break;
		}
	}

	private void showMessageNotification(PushMessage pushMessage) {
		mSender.v("showMessageNotification() id="
				+ pushMessage.id);
		MessageNotification mn = pushMessage.notification;

		// A null intent means getClickIntent had no case for the handlerId, or the target has no
		// launch activity. Then neither the notification nor the message report happens, although
		// feedback was already sent.
		Intent intent = getClickIntent(pushMessage);
		if (intent == null) {
			mSender.w("showMessageNotification() can't create intent");
			return;
		}
		intent.putExtra("extra_message", pushMessage.rawJson);
		intent.putExtra("mqtt_topic", pushMessage.topic);
		intent.putExtras(mService.createStatusBundle(false));
		// This flag lets the intent match components of a package that is in the stopped state.
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

		if (DebugConfig.DEBUG) {
			mSender.d("show message(" + pushMessage.id +
					") notification for " + pushMessage.target.packageName);
		}

		// show
		showNotification(mn, intent);

		// feedback to app
		BackgroundService.messageReport(mService, pushMessage.id, mService.createStatusBundle(false));
	}

	private void showNotification(MessageNotification mn, Intent intent) {
		String title = mn.title;
		String contentText = mn.text;
		// When the ticker is null or empty, the body text is reused as the ticker.
		String tickerText = TextUtils.isEmpty(mn.ticker) ? mn.text : mn.ticker;

		// The request code is mNotificationId - 1, which equals the id that notify receives after
		// the decrement below. Because each notification gets a distinct request code,
		// FLAG_UPDATE_CURRENT cannot overwrite the extras of an earlier notification's
		// PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(mService, mNotificationId - 1,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager notificationManager = (NotificationManager) mService
				.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(mService);
		builder.setSmallIcon(getNotificationIcon(mn))
				.setAutoCancel(true)
				.setContentTitle(title)
				.setContentText(contentText)
				.setTicker(tickerText);

		builder.setContentIntent(pendingIntent);
		Notification notification = new NotificationCompat.BigTextStyle(builder)
				.bigText(contentText).build();
		// Example: with the counter at Integer.MAX_VALUE, the request code is MAX_VALUE - 1. The
		// counter then drops to MAX_VALUE - 1, and notify is called with that same value.
		mNotificationId -= 1;
		mSender.v("showNotification() nid=" + mNotificationId
				+ " title=" + title);
		notificationManager.notify(mNotificationId, notification);
	}

	private Intent getClickIntent(PushMessage m) {
		Intent intent = null;

		String packageName = m.target.packageName;
		MessageNotification mn = m.notification;
		// 101 views the notification URI inside the target package. 102 sends a custom action with
		// the URI to the package. 103 opens the package's launcher activity. 104 names an activity
		// class directly. Any other handler id yields null.
		switch (m.handlerId) {
		case 101:
			intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(mn.uri));
			intent.setPackage(packageName);
			break;
		case 102:
			intent = new Intent(mn.action).setData(Uri.parse(mn.uri));
			intent.setPackage(packageName);
			break;
		case 103:
			intent = mService.getPackageManager().getLaunchIntentForPackage(
					packageName);
			break;
		case 104:
			intent = new Intent().setClassName(packageName, mn.activity);
			break;
		default:
			break;
		}

		return intent;
	}

	/**
	 * Get notification icon resource id.
	 * 
	 * @return icon resource id
	 */
	private int getNotificationIcon(MessageNotification mn) {
		// The lookup treats 0 as not found and tries, in order: the message's own icon name,
		// "stat_notify_push", "ic_launcher", then the platform error icon. Because of the last
		// step, the result is never 0.
		int notifyIconId = 0;

		if (!TextUtils.isEmpty(mn.icon)) {
			notifyIconId = ArteryUtils.getDrawableId(mService, mn.icon);
		}

		if (notifyIconId == 0) {
			notifyIconId = ArteryUtils.getDrawableId(mService,
					"stat_notify_push");
		}

		if (notifyIconId == 0) {
			notifyIconId = ArteryUtils.getDrawableId(mService, "ic_launcher");
		}

		if (notifyIconId == 0) {
			notifyIconId = android.R.drawable.stat_notify_error;
		}

		return notifyIconId;
	}

	private void broadcastMessageToApp(PushMessage pushMessage) {
		mSender.d("broadcastMessageToApp() [" + pushMessage.rawJson + "]");

		String packageName = pushMessage.target.packageName;
		String componentName = pushMessage.target.className;

        // if there's no such app, redirect to the test app
		if (DebugConfig.DEBUG && !PackageUtils.isAppInstalled(mService, packageName)) {
			mSender.w("broadcastMessageToApp() target app not found: " + packageName);
			Settings.getInstance(mService).removeAppPackage(packageName);
			packageName = "com.talderex.arterytest";
		}

		if (DebugConfig.DEBUG) {
			mSender.d("broadcast message to " + packageName);
		}

		Intent intent = new Intent("com.talderex.artery.action.MESSAGE_RECEIVE");
		intent.putExtra("extra_message", pushMessage.rawJson);
		intent.putExtra("mqtt_topic", pushMessage.topic);
		mService.sendExplicitBroadcastToPackage(packageName, componentName,
				intent);
	}

	public void checkMessageFeedback(PushMessage pushMessage) {
		mSender.v("checkMessageFeedback() new id="
				+ pushMessage.id);
		// The feedback item is saved before BackgroundService is asked to send it. The status
		// bundle is created with false.
		Settings.getInstance(mService).saveFeedbackItem(pushMessage);
		BackgroundService.messageFeedback(mService, pushMessage.id, mService.createStatusBundle(false));
	}

	/**
	 * Hours come from HOUR_OF_DAY, so they run 0 to 23. The window includes its start hour and
	 * excludes its end hour. Example: a 9 to 17 window is quiet for hours 9 through 16. A 22 to 7
	 * window wraps past midnight and is quiet for 22, 23 and 0 through 6; at hour 12 the check
	 * sees 12 < 22 and 12 >= 7, so it returns false. Equal start and end never count as quiet.
	 */
	private boolean isNoDisturbingPeriod(String packageName) {
		Settings st = Settings.getInstance(mService);
		boolean isTargetSet = st.isNoDisturbingEnabled(packageName);
		if (!isTargetSet) {
			return false;
		}

		Calendar cal = Calendar.getInstance();
		int currentHour = cal.get(Calendar.HOUR_OF_DAY);
		int nodisturbBegin = st.getNoDisturbingStart(packageName);
		int nodisturbEnd = st.getNoDisturbingEnd(packageName);
		if (nodisturbBegin < nodisturbEnd) {
			if (currentHour < nodisturbBegin || currentHour >= nodisturbEnd) {
				return false;
			}
		} else if (nodisturbBegin > nodisturbEnd) {
			if (currentHour < nodisturbBegin && currentHour >= nodisturbEnd) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	private boolean isDuplicateMessage(PushMessage pushMessage) {
		// HashSet of messageIds
		if (mMessageIds.contains(pushMessage.id)) {
			// This is a repeat within the lifetime of this processor instance.
			return true;
		} else {
			mMessageIds.add(pushMessage.id);
		}

		// the last saved messageId
		Settings st = Settings.getInstance(mService);
		// Only one id is persisted. It catches a repeat of the most recent message even when the
		// in-memory set is empty, for example after a new processor is created.
		String lastMessageId = st.getLastPushMessageId();
		if (pushMessage.id.equals(lastMessageId)) {
			return true;
		}

		// keep message id for further check
		st.saveLastPushMessageId(pushMessage.id);
		// The persisted id has already been overwritten, so the next message is compared against
		// this one.
		return false;
	}

	/* methods for debug messages */

	/**
	 * Used for debug dispatching.
	 */
	private void showDebugNotification(PushMessage pushMessage) {
		CharSequence tickerText;
		CharSequence contentText;
		// Text is taken from the first part present, in this order: the message payload, the
		// notification title and text, then createdAt and extras.
		if (pushMessage.message != null) {
			tickerText = pushMessage.message.payload;
			contentText = pushMessage.message.payload;
		} else if (pushMessage.notification != null) {
			tickerText = pushMessage.notification.title;
			contentText = pushMessage.notification.text;
		} else {
			tickerText = pushMessage.createdAt;
			contentText = pushMessage.extras;
		}

		showDebugNotification(tickerText, contentText);
	}

	/**
	 * status notification for debug version.
	 */
	private void showDebugNotification(CharSequence text, CharSequence content) {
		NotificationManager notificationManager = (NotificationManager) mService
				.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(mService);
		builder.setSmallIcon(R.drawable.artery_stat_notify_icon)
				.setAutoCancel(true)
				.setContentTitle(mService.getString(R.string.artery_debug_notification_title))
				.setContentText(text)
				.setTicker(text);

		// intent
		Intent intent = new Intent();
		PendingIntent pendingIntent = PendingIntent.getActivity(mService, 0,
				intent, 0);
		builder.setContentIntent(pendingIntent);

		Notification notification;
		// Below Jelly Bean a plain notification is built; from Jelly Bean on, BigTextStyle shows
		// the full content. The pre-decrement on notify keeps debug ids from colliding with ids
		// from showNotification.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			notification = builder.build();
		} else {
			notification = new NotificationCompat.BigTextStyle(builder)
					.bigText(content).build();
		}

		// show notification
		notificationManager.notify(--mNotificationId, notification);
	}
}
