/*
 * Stand-in for the Bosch mySPIN server SDK (proprietary, not served): the link to a car head unit. No head unit
 * is attached here, so the phone stays unconnected until setConnected (the head unit's side, for tests) says
 * otherwise; audio focus and vehicle data then answer as a head unit with audio handling would.
 */
package com.bosch.myspin.serversdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bosch.myspin.serversdk.audiomanagement.AudioRequestResult;
import com.bosch.myspin.serversdk.audiomanagement.AudioStatus;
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
    private final Map<Long, MySpinVehicleData> vehicleData = new HashMap<>();
    private boolean connected;
    private boolean registered;

    public static MySpinServerSDK sharedInstance() {
        return INSTANCE;
    }

    /** Keeps MySpinJavaScriptHandler.getActivity() on the resumed Activity. */
    public synchronized void registerApplication(Application application) {
        if (registered) {
            return;
        }
        registered = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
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

    public synchronized boolean isConnected() {
        return connected;
    }

    /** The head unit's side: a phone is plugged in (true) or pulled out (false). */
    public void setConnected(boolean connected) {
        List<ConnectionStateListener> listeners;
        synchronized (this) {
            if (this.connected == connected) {
                return;
            }
            this.connected = connected;
            if (!connected) {
                vehicleData.clear();
            }
            listeners = new ArrayList<>(connectionListeners);
        }
        for (ConnectionStateListener listener : listeners) {
            listener.onConnectionStateChanged(connected);
        }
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

    public synchronized boolean hasAudioHandlingCapability() throws MySpinException {
        checkConnected();
        // Gives a fixed true whenever connected in this stub, while the real SDK answers from what
        // the connected head unit reports it can do.
        return true;
    }

    public void requestAudioFocus(AudioType audioType, int flags) throws MySpinException {
        checkConnected();
        // Here focus is granted at once: every audio focus listener gets Open with NoError on the
        // calling thread, and no head unit is asked.
        notifyAudioFocus(audioType, AudioStatus.Open);
    }

    public void releaseAudioFocus(AudioType audioType) throws MySpinException {
        checkConnected();
        notifyAudioFocus(audioType, AudioStatus.Closed);
    }

    public synchronized boolean canAccessVehicleData(long key) throws MySpinException {
        checkConnected();
        return vehicleData.containsKey(key);
    }

    public synchronized MySpinVehicleData getVehicleData(long key) throws MySpinException {
        checkConnected();
        return vehicleData.get(key);
    }

    /** The head unit's side: a vehicle data record changes (key 3 is the night mode). */
    public void setVehicleData(long key, MySpinVehicleData data) {
        List<VehicleDataListener> listeners;
        synchronized (this) {
            vehicleData.put(key, data);
            List<VehicleDataListener> forKey = vehicleDataListeners.get(key);
            listeners = forKey == null ? new ArrayList<VehicleDataListener>() : new ArrayList<>(forKey);
        }
        for (VehicleDataListener listener : listeners) {
            listener.onVehicleDataUpdate(key, data);
        }
    }

    public synchronized void registerVehicleDataListenerForKey(VehicleDataListener listener, long key) {
        List<VehicleDataListener> forKey = vehicleDataListeners.get(key);
        if (forKey == null) {
            forKey = new ArrayList<>();
            vehicleDataListeners.put(key, forKey);
        }
        if (!forKey.contains(listener)) {
            forKey.add(listener);
        }
    }

    public synchronized void unregisterVehicleDataListenerForKey(VehicleDataListener listener, long key) {
        List<VehicleDataListener> forKey = vehicleDataListeners.get(key);
        if (forKey != null) {
            forKey.remove(listener);
        }
    }

    /** With no head unit the dialog shows on the phone: the listeners go straight onto it. */
    public void registerDialog(Dialog dialog, DialogInterface.OnShowListener onShowListener,
                               DialogInterface.OnDismissListener onDismissListener) {
        dialog.setOnShowListener(onShowListener);
        dialog.setOnDismissListener(onDismissListener);
    }

    private void checkConnected() throws MySpinException {
        if (!isConnected()) {
            throw new MySpinException("no mySPIN head unit connected");
        }
    }

    private void notifyAudioFocus(AudioType audioType, AudioStatus status) {
        List<AudioFocusListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(audioFocusListeners);
        }
        for (AudioFocusListener listener : listeners) {
            listener.onAudioFocusChanged(audioType, status, AudioRequestResult.NoError);
        }
    }
}
