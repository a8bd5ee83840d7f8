// Stand-in for the Xiaomi push SDK: the receiver the push service delivers to. A broadcast carries one
// message or command result in its extras and the kind of delivery in its action.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Routes a broadcast by its "message" extra and action: a MiPushMessage to arrived, clicked or
 * else pass-through hook, a MiPushCommandMessage to register or else command hook; other extras
 * are dropped, hooks do nothing unless overridden.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String ACTION_MESSAGE_CLICKED = "com.xiaomi.mipush.MESSAGE_CLICKED";
    public static final String ACTION_COMMAND_RESULT = "com.xiaomi.mipush.COMMAND_RESULT";
    public static final String ACTION_REGISTER_RESULT = "com.xiaomi.mipush.REGISTER_RESULT";
    public static final String EXTRA_MESSAGE = "message";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Object extra = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (extra instanceof MiPushMessage) {
            MiPushMessage message = (MiPushMessage) extra;
            if (ACTION_MESSAGE_ARRIVED.equals(action)) {
                onNotificationMessageArrived(context, message);
            } else if (ACTION_MESSAGE_CLICKED.equals(action)) {
                onNotificationMessageClicked(context, message);
            } else {
                onReceivePassThroughMessage(context, message);
            }
        } else if (extra instanceof MiPushCommandMessage) {
            MiPushCommandMessage message = (MiPushCommandMessage) extra;
            if (ACTION_REGISTER_RESULT.equals(action)) {
                onReceiveRegisterResult(context, message);
            } else {
                onCommandResult(context, message);
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
