/*
 * Pauses playback through ServiceUtils when it receives the quit-app action broadcast, and ignores
 * any other action.
 */
package com.talderex.radio.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talderex.radio.utils.ServiceUtils;

public class TimingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.talderex.radio.action.quit.app")) {
            ServiceUtils.pause();
        }
    }
}
