package com.talderex.radio.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The target of the widget buttons that are switched off (AppWidgetBase): a tap reaches this
 * receiver and is dropped, so the button stays inert.
 */
public class DummyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // taps on switched-off widget buttons end here on purpose
    }
}
