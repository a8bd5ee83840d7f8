/*
 * Logs every intent it receives and passes it to IntentHandler. When the handler reports the
 * intent as handled, abortBroadcast stops an ordered broadcast from reaching lower-priority
 * receivers.
 */
package com.talderex.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talderex.push.internal.IntentHandler;
import com.talderex.push.internal.Logger;
import com.talderex.push.utils.ArteryUtils;

public class IntentActionReceiver extends BroadcastReceiver {
	public static final String TAG = "DPush-v221:" + IntentActionReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.v(TAG, "onReceive() " + ArteryUtils.dumpIntent(intent, true));

		if (IntentHandler.handle(context, intent)) {
			abortBroadcast();
		}
	}
}
