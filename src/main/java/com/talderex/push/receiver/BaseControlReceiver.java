/*
 * Receives control broadcasts and routes them by action: status changes, debug messages and
 * command results. Each goes to an overridable hook that does nothing here, and the hook receives
 * the application context. Empty command or debug-message extras are dropped. Any other action is
 * only logged.
 */
package com.talderex.push.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.talderex.push.internal.Logger;
import com.talderex.push.utils.ArteryUtils;

public class BaseControlReceiver extends WakefulBroadcastReceiver {
	public static final String TAG = "DPush-v221";
	private int mLastStatus;
	private String mLastCommand;

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null context or intent ends handling before anything is recorded.
		if (context == null || intent == null) {
			return;
		}
		Context appContext = context.getApplicationContext();

		final String action = intent.getAction();
		if ("com.talderex.artery.action.STATUS_CHANGE".equals(action)) {
			handleStatusChanged(intent, appContext);
		} else if ("com.talderex.artery.action.DEBUG_MESSAGE".equals(action)) {
			handleDebugMessage(intent, appContext);
		} else if ("com.talderex.artery.action.COMMAND_RESULT".equals(action)) {
			handleCommandResult(intent, appContext);
		} else {
			Logger.w(TAG, "received unknown broadcast"
					+ " ,action=" + action);
		}
	}

	private void handleCommandResult(Intent intent, Context context) {
		String command = intent.getStringExtra("extra_command");
		if (TextUtils.isEmpty(command)) {
			return;
		}
		// If the result_code extra is absent, the result code is 0.
		int resultCode = intent.getIntExtra("result_code", 0);
		Logger.v(TAG, "handleCommandResult()"
                + " command=" + command + " resultCode=" +resultCode);
		Bundle extras = intent.getExtras();
		onCommandResult(context, command, resultCode, extras);
		// The command is recorded after the hook returns. Inside onCommandResult, getLastCommand
		// therefore still gives the previous command.
		mLastCommand = command;
	}

	private void handleDebugMessage(Intent intent, Context context) {
		String debugMessage = intent.getStringExtra("debug_message");
		if (TextUtils.isEmpty(debugMessage)) {
			return;
		}
		Bundle extras = intent.getExtras();
		onDebugMessage(context, debugMessage, extras);
	}

	private void handleStatusChanged(Intent intent, Context context) {
		// If the service_status extra is absent, status 1 is used.
		int status = intent.getIntExtra("service_status", 1);
		Logger.v(TAG, "handleStatusChanged()"
                + " status=" + ArteryUtils.getMessageByServiceStatus(status));
		Bundle extras = intent.getExtras();
		onStatusChanged(context, status, extras);
		// As with commands, the status is recorded after onStatusChanged. The hook sees the
		// previous value through getLastServiceStatus.
		mLastStatus = status;
	}

	protected int getLastServiceStatus() {
		return mLastStatus;
	}

	protected String getLastCommand() {
		return mLastCommand;
	}

	protected void onStatusChanged(Context context, int status, Bundle extras) {
	}

	protected void onDebugMessage(Context context, String message, Bundle extras) {
	}

	protected void onCommandResult(Context context, String command,
			int resultCode, Bundle extras) {
	}
}
