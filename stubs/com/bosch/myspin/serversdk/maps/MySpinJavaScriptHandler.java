/*
 * Stand-in for the Bosch mySPIN server SDK (proprietary, not served). The app reads getActivity() as "the
 * Activity in the foreground"; MySpinServerSDK.registerApplication keeps it up to date.
 */
package com.bosch.myspin.serversdk.maps;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class MySpinJavaScriptHandler {
    private static WeakReference<Activity> current = new WeakReference<>(null);

    public static Activity getActivity() {
        return current.get();
    }

    public static void setActivity(Activity activity) {
        current = new WeakReference<>(activity);
    }
}
