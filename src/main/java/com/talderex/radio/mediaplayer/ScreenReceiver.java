/*
 * Starts WakeUpService with START_FOREGROUND_ACTION when the screen turns off and stops it when
 * the screen turns on; other broadcasts are ignored.
 */
package com.talderex.radio.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talderex.radio.utils.LogUtils;

public class ScreenReceiver extends BroadcastReceiver{

    private String TAG = getClass().getName();

    @Override
    public void onReceive(Context context, Intent intent) {

        // Each branch logs the transition at error level before changing the service.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            LogUtils.e(TAG,"-----------ACTION_SCREEN_OFF");
            startWakeUpService(context);
        } else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
            LogUtils.e(TAG,"-----------ACTION_SCREEN_ON");

            stopWakeService(context);
        }
    }

    private void startWakeUpService(Context context){
        Intent wakeUpService = new Intent(context, WakeUpService.class);
        wakeUpService.setAction("START_FOREGROUND_ACTION");
        context.startService(wakeUpService);
    }

    private void stopWakeService(Context context){
        Intent wakeUpService = new Intent(context, WakeUpService.class);
        context.stopService(wakeUpService);
    }
}
