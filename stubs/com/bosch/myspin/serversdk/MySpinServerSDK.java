// Stand-in for the Bosch mySPIN server SDK, the link to a car head unit (a device that is not here):
// it keeps the listeners the program registers and reports no head unit connected, so every call that
// needs one throws MySpinException as the SDK does without a connection.
package com.bosch.myspin.serversdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bosch.myspin.serversdk.audiomanagement.AudioType;
import com.bosch.myspin.serversdk.maps.MySpinJavaScriptHandler;
import com.bosch.myspin.serversdk.vehicledata.MySpinVehicleData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MySpinServerSDK {

    public interface ConnectionStateListener {
        void onConnectionStateChanged(boolean connected);
    }

    private static final MySpinServerSDK INSTANCE = new MySpinServerSDK();

    private final List<ConnectionStateListener> connectionListeners = new ArrayList<>();
    private final List<AudioFocusListener> audioFocusListeners = new ArrayList<>();
    private final Map<Long, List<VehicleDataListener>> vehicleDataListeners = new HashMap<>();
    private Application application;
    private boolean connected;

    public static MySpinServerSDK sharedInstance() {
        return INSTANCE;
    }

    public synchronized void registerApplication(Application app) {
        if (application != null) {
            return;
        }
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                MySpinJavaScriptHandler.setActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                MySpinJavaScriptHandler.setActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (MySpinJavaScriptHandler.getActivity() == activity) {
                    MySpinJavaScriptHandler.setActivity(null);
                }
            }
        });
    }

    public boolean isConnected() {
        return connected;
    }

    public synchronized void registerConnectionStateListener(ConnectionStateListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public synchronized void unregisterConnectionStateListener(ConnectionStateListener listener) {
        connectionListeners.remove(listener);
    }

    public synchronized void addAudioFocusListener(AudioFocusListener listener) {
        if (!audioFocusListeners.contains(listener)) {
            audioFocusListeners.add(listener);
        }
    }

    public synchronized void removeAudioFocusListener(AudioFocusListener listener) {
        audioFocusListeners.remove(listener);
    }

    private void checkConnected() throws MySpinException {
        if (!connected) {
            throw new MySpinException("no mySPIN head unit connected");
        }
    }

    public void requestAudioFocus(AudioType audioType, int flags) throws MySpinException {
        checkConnected();
    }

    public void releaseAudioFocus(AudioType audioType) throws MySpinException {
        checkConnected();
    }

    public boolean hasAudioHandlingCapability() throws MySpinException {
        checkConnected();
        return false;
    }

    public boolean canAccessVehicleData(long key) throws MySpinException {
        checkConnected();
        return false;
    }

    public MySpinVehicleData getVehicleData(long key) throws MySpinException {
        checkConnected();
        return null;
    }

    public synchronized void registerVehicleDataListenerForKey(VehicleDataListener listener, long key) {
        List<VehicleDataListener> listeners = vehicleDataListeners.get(key);
        if (listeners == null) {
            listeners = new ArrayList<>();
            vehicleDataListeners.put(key, listeners);
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregisterVehicleDataListenerForKey(VehicleDataListener listener, long key) {
        List<VehicleDataListener> listeners = vehicleDataListeners.get(key);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Dialogs are shown on the head unit while one is connected; without one they stay on the phone and
     * only the listeners are hooked to the dialog.
     */
    public void registerDialog(Dialog dialog, DialogInterface.OnShowListener onShowListener,
                               DialogInterface.OnDismissListener onDismissListener) {
        dialog.setOnShowListener(onShowListener);
        dialog.setOnDismissListener(onDismissListener);
    }
}
