/*
 * Static facade over one shared NetworkObserver that the app lifecycle sets up. onCreate calls
 * init, which creates the observer, refreshes it from the context and registers it. Every query
 * and listener method then delegates to that observer. None of them may run before init, because
 * the field starts null and they would throw NullPointerException. destroy unregisters the
 * observer, and lifecycle events after creation are ignored.
 */
package com.tencent.blackkey.apn;

import android.content.Context;

import com.tencent.qqmusic.module.network.apn.NetworkStateListener;
import com.tencent.qqmusic.module.network.apn.NetworkObserver;
import com.tencent.tme.platform.lifecycle.contracts.ILifecycleAwareAndroid;
import com.tencent.tme.platform.lifecycle.contracts.LifecycleAware;
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent;

import org.jetbrains.annotations.NotNull;

/**
 * desc   : APN 管理，应用生命周期管理
 */
@LifecycleAware(dependencies = {})
public final class ApnManager implements ILifecycleAwareAndroid {
    // Every static method reads this field. It is null until init runs, and a later init call
    // replaces it with a fresh observer.
    private static NetworkObserver mNetworkObserver;

    public static void destroy(Context context) {
        mNetworkObserver.unregister(context);
    }

    public static Integer getDebugNetState() {
        return mNetworkObserver.getDebugNetState();
    }

    public static int getNetWorkType() {
        return mNetworkObserver.getNetworkType();
    }

    public static void init(Context context) {
        mNetworkObserver = new NetworkObserver();
        // The observer is refreshed from the context before it is registered, so the type is read
        // once before registration takes effect.
        mNetworkObserver.refresh(context);
        mNetworkObserver.register(context);
    }

    public static boolean is2GNetWork() {
        return getNetWorkType() == NetworkObserver.TYPE_2G;
    }

    public static boolean is3GNetWork() {
        return getNetWorkType() == NetworkObserver.TYPE_3G;
    }

    public static boolean is4GNetWork() {
        return getNetWorkType() == NetworkObserver.TYPE_4G;
    }

    public static boolean is5GNetWork() {
        int netWorkType = getNetWorkType();
        boolean is5G = false;
        // The raw value 1025 is accepted alongside TYPE_5G, and isOperatorsNetWork accepts it as
        // well.
        if (netWorkType == 1025 || netWorkType == NetworkObserver.TYPE_5G) {
            is5G = true;
        }
        return is5G;
    }

    public static boolean isNetworkAvailable() {
        // Any type other than TYPE_NONE counts as available.
        return getNetWorkType() != NetworkObserver.TYPE_NONE;
    }

    public static boolean isOperatorsNetWork() {
        int netWorkType = getNetWorkType();
        // Returns true for the 2G, 3G, 4G and 5G types, the 1025 value or the unknown-mobile type,
        // and false for any other type.
        return netWorkType == NetworkObserver.TYPE_2G || netWorkType == NetworkObserver.TYPE_3G || netWorkType == NetworkObserver.TYPE_4G || netWorkType == NetworkObserver.TYPE_5G || netWorkType == 1025 || netWorkType == NetworkObserver.TYPE_MOBILE_UNKNOWN;
    }

    public static boolean isUnknownOperatorNetWork() {
        return getNetWorkType() == NetworkObserver.TYPE_MOBILE_UNKNOWN;
    }

    public static boolean isWifiNetWork() {
        return getNetWorkType() == NetworkObserver.TYPE_WIFI;
    }

    public static void register(NetworkStateListener listener) {
        mNetworkObserver.addListener(listener);
    }

    public static void setDebugNetState(Integer num) {
        mNetworkObserver.setDebugNetState(num);
    }

    public static void unRegister(NetworkStateListener listener) {
        mNetworkObserver.removeListener(listener);
    }

    @Override
    public void onCreate(@NotNull Context context) {
        init(context);
    }

    // Events are ignored. The observer stays registered until destroy is called explicitly.
    @Override
    public void onLifeCycle(@NotNull LifecycleEvent lifecycleEvent) {
    }

}
