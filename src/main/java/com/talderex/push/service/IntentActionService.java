package com.talderex.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import com.talderex.push.internal.IntentHandler;
import com.talderex.push.internal.Logger;
import com.talderex.push.internal.util.PackageUtils;
import com.talderex.push.utils.ArteryUtils;

import java.util.List;

/**
 * The service path for the push actions on MIUI v6 and Flyme 4, where ordered broadcasts to other apps are
 * unreliable: sendIntent starts the IntentActionService of every push app installed, and each hands the
 * intent to IntentHandler, as IntentActionReceiver does for the broadcast.
 */
public class IntentActionService extends Service {
    public static final String TAG = "DPush-v221:" + IntentActionService.class.getSimpleName();

    public static void sendIntent(Context context, Intent intent) {
        List<ServiceInfo> services = PackageUtils.getIntentActionServices(context);
        Logger.v(TAG, "sendIntent() " + intent.getAction() + " to " + services.size() + " services");
        for (ServiceInfo info : services) {
            Intent target = new Intent(intent);
            target.setClassName(info.packageName, info.name);
            try {
                context.startService(target);
            } catch (RuntimeException e) {
                Logger.w(TAG, "sendIntent() cannot start " + info.packageName + ": " + e);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.v(TAG, "onStartCommand() " + ArteryUtils.dumpIntent(intent, true));
        if (intent != null) {
            IntentHandler.handle(this, intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
