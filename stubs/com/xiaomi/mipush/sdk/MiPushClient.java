// Stand-in for the Xiaomi push SDK (its push server can't be had here): a registration can't reach the
// server, so the app's receiver is told the "register" command failed.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    /** result code of a command that could not reach the push server */
    public static final long RESULT_SERVICE_UNAVAILABLE = 70000001L;

    public static void registerPush(Context context, String appId, String appKey) {
        MiPushCommandMessage result = new MiPushCommandMessage(COMMAND_REGISTER, RESULT_SERVICE_UNAVAILABLE,
                Collections.<String>emptyList());
        for (String action : new String[]{PushMessageReceiver.ACTION_COMMAND_RESULT,
                PushMessageReceiver.ACTION_REGISTER_RESULT}) {
            Intent intent = new Intent(action);
            intent.setPackage(context.getPackageName());
            intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, result);
            context.sendBroadcast(intent);
        }
    }
}
