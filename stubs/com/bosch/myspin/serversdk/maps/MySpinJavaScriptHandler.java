// Stand-in for the Bosch mySPIN server SDK: keeps the activity in front, which the program uses as the
// context of its dialogs. MySpinServerSDK.registerApplication makes it follow the activities.
package com.bosch.myspin.serversdk.maps;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class MySpinJavaScriptHandler {
    private static WeakReference<Activity> activity = new WeakReference<>(null);

    public static Activity getActivity() {
        return activity.get();
    }

    public static void setActivity(Activity current) {
        activity = new WeakReference<>(current);
    }
}
