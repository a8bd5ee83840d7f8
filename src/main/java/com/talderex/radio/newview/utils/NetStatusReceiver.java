/*
 * Turns each connectivity broadcast into a single FMBus event describing the active network. It
 * holds no state, so it posts on every matching broadcast, even when the network type has not
 * changed.
 */
package com.talderex.radio.newview.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talderex.radio.utils.FMBus;

/**
 * Registered for connectivity changes; posts the new network state on FMBus as
 * NET_STATUS_WIFI, NET_STATUS_MOBILE or NET_STATUS_NONE.
 */
public class NetStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action, or a null intent, is ignored without posting.
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network leaves the event as NET_STATUS_NONE.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        int eventId = FMBus.NET_STATUS_NONE;
        // A network that is connected but neither Wi-Fi nor mobile is also reported as
        // NET_STATUS_NONE.
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                eventId = FMBus.NET_STATUS_WIFI;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                eventId = FMBus.NET_STATUS_MOBILE;
            }
        }
        FMBus.getInstance().post(new FMBus.BusEvent(eventId));
    }
}
