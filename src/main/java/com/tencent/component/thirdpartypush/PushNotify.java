package com.tencent.component.thirdpartypush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.component.thirdpartypush.utils.LogUtils;

/**
 * Hands a push that a phone maker's channel delivered to the app: a broadcast of
 * Global.getPushAction() to the app's own package, or to the receiver class set in Global.
 */
public class PushNotify {
    private static final String TAG = "PushNotify";

    /** A notification message arrived (push.event). */
    public static final int EVENT_MESSAGE = 2;

    /**
     * @param data       the push content as the channel gave it
     * @param type       the channel the push came through
     * @param hasDisplay whether the channel has already shown the notification
     */
    public static void sendPush(String data, int type, boolean hasDisplay) {
        Context context = Global.getContext();
        Intent intent = new Intent(Global.getPushAction());
        intent.putExtra("push.event", EVENT_MESSAGE);
        intent.putExtra("push.type", type);
        intent.putExtra("push.data", data);
        intent.putExtra("push.display", hasDisplay);
        String receiver = Global.getReceiverClassName();
        if (Global.isNotifyPushByBroadcast()) {
            intent.setPackage(context.getPackageName());
        } else if (!TextUtils.isEmpty(receiver)) {
            intent.setClassName(context, receiver);
        } else {
            LogUtils.e(TAG, "sendPush: no receiver set, push of type " + type + " dropped");
            return;
        }
        LogUtils.i(TAG, "sendPush: type=" + type + ", display=" + hasDisplay);
        context.sendBroadcast(intent);
    }
}
