package com.talderex.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talderex.push.internal.IntentHandler;
import com.talderex.push.internal.Logger;
import com.talderex.push.service.PushService;
import com.talderex.push.utils.ArteryUtils;

/**
 * Device events (boot, network change, user present) that bring the push service up again. It is enabled
 * and disabled together with PushService (PackageUtils), so only the elected app's copy hears them.
 */
public class DeviceReceiver extends BroadcastReceiver {
    public static final String TAG = "DPush-v221:" + DeviceReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.v(TAG, "onReceive() " + ArteryUtils.dumpIntent(intent, false));
        Intent start = IntentHandler.createIntent(context, "com.talderex.artery.action.START");
        start.setClass(context, PushService.class);
        try {
            context.startService(start);
        } catch (RuntimeException e) {
            // background start refused
            Logger.w(TAG, "onReceive() cannot start service: " + e);
        }
    }
}
