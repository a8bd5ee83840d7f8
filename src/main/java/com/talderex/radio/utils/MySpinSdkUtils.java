package com.talderex.radio.utils;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;

import com.bosch.myspin.serversdk.MySpinServerSDK;

/**
 * The app's use of the mySPIN car SDK: registering the app, following the connection to the head
 * unit, and showing dialogs on it.
 */
public class MySpinSdkUtils {

    private static final String TAG = "MySpinSdkUtils";

    public static void registerApplication(Application application) {
        MySpinServerSDK.sharedInstance().registerApplication(application);
    }

    public static boolean isConnected() {
        return MySpinServerSDK.sharedInstance().isConnected();
    }

    /**
     * Registers the app (once) and then the listener for connection changes.
     */
    public static void registerConnection(Application application,
            MySpinServerSDK.ConnectionStateListener listener) {
        registerApplication(application);
        MySpinServerSDK.sharedInstance().registerConnectionStateListener(listener);
    }

    public static void unregisterConnection(MySpinServerSDK.ConnectionStateListener listener) {
        MySpinServerSDK.sharedInstance().unregisterConnectionStateListener(listener);
    }

    /**
     * Lets the dialog show on the head unit while connected.
     */
    public static void registerDialog(Dialog dialog) {
        MySpinServerSDK.sharedInstance().registerDialog(dialog, new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                LogUtils.d(TAG, "dialog shown on the head unit");
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                LogUtils.d(TAG, "dialog dismissed on the head unit");
            }
        });
    }
}
