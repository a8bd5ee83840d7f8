/*
 * Bound Android service that works out how the current audio output route is optimized and reports
 * it to clients in the same process. onCreate builds a device-info provider, a headphone
 * optimizer, an HRTF capability store and an audio-state monitor, and onDestroy releases them, so
 * the helper fields are only set between those two calls. When the optimizer reports a device
 * change, updateOptimizationState resolves a route, records the HRTF and CP states in the store,
 * and pushes a fresh OptimizationInfo to every registered listener. The state getters re-read
 * settings and the monitor on each call, so each result follows the current settings.
 */
package com.draratro.immersive_audio.sal;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class SiaServerAccess extends Service {

    private static final String TAG = SiaServerAccess.class.getSimpleName();

    /**
     * onBind hands out this binder, whose getService returns this very instance, so it works only
     * for callers in the same process.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Kept in registration order until releaseResources clears it.
     */
    private final List<OptimizationListener> listeners = new ArrayList<>();
    private AudioStateMonitor sessionMonitor;
    private HeadphoneOptimizer headphoneOptimizer;
    /**
     * While this is non-null, both state getters return OPTIMIZING before any other check.
     */
    private OptimizationTask optimizationTask;
    private HrtfCapabilityStore hrtfStore;
    private DeviceInfoProvider deviceInfo;

    public class LocalBinder extends Binder {
        public SiaServerAccess getService() {
            return SiaServerAccess.this;
        }
    }

    static String getTag() {
        return TAG;
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        Logger.log(TAG, "onBind");
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        Logger.log(TAG, "onRebind");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.log(TAG, "onUnbind");
        super.onUnbind(intent);
        // Returning true asks the system to call onRebind, not onBind, when clients bind again
        // after all have unbound.
        return true;
    }

    @Override
    public void onCreate() {
        Logger.log(TAG, "onCreate");
        super.onCreate();
        new Initializer();
        deviceInfo = new DeviceInfoProvider(getApplicationContext());
        headphoneOptimizer = new HeadphoneOptimizer(getApplicationContext());
        // deviceListener is set where it is declared, before onCreate runs, so it is already
        // non-null here.
        headphoneOptimizer.setListener(deviceListener);
        hrtfStore = new HrtfCapabilityStore(getApplicationContext());
        // The monitor is created after the store because it is given the store.
        sessionMonitor = new AudioStateMonitor(this, hrtfStore);
    }

    @Override
    public void onDestroy() {
        Logger.log(TAG, "onDestroy");
        super.onDestroy();
        releaseResources();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.log(TAG, "onTaskRemoved");
        // Stopping here leads to onDestroy, which releases the helpers when the task is swiped
        // away.
        SiaServerAccess.this.stopSelf();
    }

    public OptimizationInfo getOptimizationInfo() {
        Logger.log(TAG, "getOptimizationInfo");
        OptimizationInfo info = new OptimizationInfo();
        String deviceAddress = SettingsStore.getLastDeviceAddress(this);
        // An empty string stands for no value, so consumers receive no null device address, name
        // or connection type.
        info.setDeviceAddress(deviceAddress != null ? deviceAddress : "");
        DeviceRoute route = findCurrentRoute();
        if (route != null) {
            String name = route.name;
            info.setDeviceName(name != null ? name : "");
            info.setConnectionType(route.connectionType);
        } else {
            info.setDeviceName("");
            info.setConnectionType(ConnectionType.NONE);
        }

        // The HRTF state is looked up by the current route's stream id, which is null when no
        // route is found.
        String streamId = route != null ? route.streamId : null;
        info.setHrtfOptimizationState(getHrtfOptimizationState(streamId));
        info.setCpOptimizationState(getCpOptimizationState());
        return info;
    }

    public void registerListener(OptimizationListener listener) {
        Logger.log(TAG, "registerListener");
        // contains uses equals, so registering the same listener twice keeps one entry and it is
        // notified once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void updateOptimizationState() {
        Logger.log(TAG, "updateOptimizationState");
        DeviceRoute route;
        // With the optimizer enabled, the route is found by the optimizer's device id; otherwise
        // it is found by the last device address stored in settings.
        if (headphoneOptimizer.isEnabled()) {
            route = sessionMonitor.findRoute(headphoneOptimizer.getDeviceId());
        } else {
            route = sessionMonitor.findRoute(SettingsStore.getLastDeviceAddress(this));
        }
        if (route != null) {
            SettingsStore.setDeviceName(this, route.name);
        }
        String deviceId = route != null ? route.deviceId : null;
        String streamId = route != null ? route.streamId : null;
        // A null device or stream id is recorded as is when no route matched.
        hrtfStore.record(getHrtfOptimizationState(streamId), getCpOptimizationState(), deviceId, streamId);
        notifyListeners();
    }

    /**
     * Checks run in order: a running task gives OPTIMIZING, then zero active sessions, an OFF
     * setting or no current route each give NOT_OPTIMIZED. For example, with two active sessions,
     * a setting other than OFF, a PASSIVE_WIRED route and the optimizer disabled, the result is
     * OPTIMIZATION_ENABLED.
     */
    private OptimizationState getCpOptimizationState() {
        Logger.log(TAG, "getCpOptimizationState");
        if (optimizationTask != null) {
            return OptimizationState.OPTIMIZING;
        }
        int count = sessionMonitor.getActiveCount();
        if (count == 0) {
            return OptimizationState.NOT_OPTIMIZED;
        }
        OptimizationSetting state = SettingsStore.getOptimizationSetting(this);
        if (state == OptimizationSetting.OFF) {
            return OptimizationState.NOT_OPTIMIZED;
        }
        DeviceRoute deviceRoute = findCurrentRoute();
        if (deviceRoute == null) {
            return OptimizationState.NOT_OPTIMIZED;
        }
        return computeOptimizationState();
    }

    /**
     * Unlike the CP state, this skips the active-session check and depends on whether the store
     * reports HRTF support for the given stream id.
     */
    private OptimizationState getHrtfOptimizationState(String streamId) {
        Logger.log(TAG, "getHrtfOptimizationState");
        if (optimizationTask != null) {
            return OptimizationState.OPTIMIZING;
        } else {
            boolean supported = hrtfStore.supportsHrtf(streamId);
            if (!supported) {
                return OptimizationState.NOT_OPTIMIZED;
            } else {
                OptimizationSetting state = SettingsStore.getHrtfOptimizationSetting(this);
                if (state == OptimizationSetting.OFF) {
                    return OptimizationState.NOT_OPTIMIZED;
                } else {
                    return computeOptimizationState();
                }
            }
        }
    }

    /**
     * The route is looked up with the route address setting, which is a separate setting from the
     * last device address used in updateOptimizationState.
     */
    private DeviceRoute findCurrentRoute() {
        String lastDeviceAddress = SettingsStore.getRouteAddress(this);
        return sessionMonitor.findRoute(lastDeviceAddress);
    }

    // Derives the state from the current route's connection type and whether the headphone optimizer is active.
    private OptimizationState computeOptimizationState() {
        String addr = null;
        ConnectionType type = ConnectionType.NONE;
        OptimizationState state = OptimizationState.NOT_OPTIMIZED;

        DeviceRoute route = findCurrentRoute();
        if (route != null) {
            type = route.connectionType;
            addr = route.name;
        }

        // Example: an ACTIVE_A2DP route with the optimizer disabled gives OPTIMIZATION_DISABLED,
        // while ACTIVE_A2DP_WIRED under the same condition gives OPTIMIZATION_ENABLED. Any
        // connection type not listed gives NOT_OPTIMIZED.
        switch (type) {
            case ACTIVE_A2DP:
                // addr holds the route name, and it is compared with the optimizer's device id by
                // isOptimizable.
                state = headphoneOptimizer.isEnabled()
                        ? HeadphoneOptimizer.isOptimizable(addr, headphoneOptimizer.getDeviceId())
                        ? OptimizationState.OPTIMIZATION_ENABLED
                        : OptimizationState.OPTIMIZATION_DISABLED
                        : OptimizationState.OPTIMIZATION_DISABLED;
                break;
            case ACTIVE_A2DP_WIRED:
                state = headphoneOptimizer.isEnabled()
                        ? HeadphoneOptimizer.isOptimizable(addr, headphoneOptimizer.getDeviceId())
                        ? OptimizationState.OPTIMIZATION_ENABLED
                        : OptimizationState.OPTIMIZATION_DISABLED
                        : OptimizationState.OPTIMIZATION_ENABLED;
                break;
            case NONE:
            case PASSIVE_WIRED:
                state = headphoneOptimizer.isEnabled()
                        ? OptimizationState.OPTIMIZATION_DISABLED
                        : OptimizationState.OPTIMIZATION_ENABLED;
                break;
            default:
                state = OptimizationState.NOT_OPTIMIZED;
                break;
        }
        return state;
    }

    private void notifyListeners() {
        // One snapshot is built and the same object goes to every listener, called synchronously
        // on the caller's thread.
        OptimizationInfo info = getOptimizationInfo();
        for (OptimizationListener listener : listeners) {
            listener.onOptimizationChanged(info);
        }
    }

    private void releaseResources() {
        Logger.log(TAG, "destroy");

        // Each helper is released only if present and then nulled, so a second call does nothing
        // beyond clearing the list.
        if (optimizationTask != null) {
            optimizationTask.cancel(true);
            optimizationTask = null;
        }
        if (deviceInfo != null) {
            deviceInfo.release();
            deviceInfo = null;
        }
        if (headphoneOptimizer != null) {
            // The listener is detached before release so the optimizer keeps no callback into this
            // service.
            headphoneOptimizer.setListener(null);
            headphoneOptimizer.release();
            headphoneOptimizer = null;
        }
        if (sessionMonitor != null) {
            sessionMonitor.stop();
            sessionMonitor = null;
        }

        hrtfStore = null;
        listeners.clear();
    }

    private static class OptimizationTask extends AsyncTask<Void, Integer, OptimizationResult> {
        @Override
        protected OptimizationResult doInBackground(Void... params) {
            throw new AbstractMethodError();
        }
    }

    /**
     * Each device change re-evaluates both states and notifies listeners through
     * updateOptimizationState.
     */
    private final HeadphoneOptimizer.OptimizerListener deviceListener = new HeadphoneOptimizer.OptimizerListener() {
        @Override
        public void onDeviceChanged() {
            Logger.log(TAG, "onDeviceChanged");
            updateOptimizationState();
        }
    };
}
