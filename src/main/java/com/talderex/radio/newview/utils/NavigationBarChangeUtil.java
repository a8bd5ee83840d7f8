/*
 * Watches one global system setting for navigation-bar mode and tells registered observers when
 * its value changes. start() registers a ContentObserver only when the device manufacturer equals
 * the constant. Each callback compares the setting with a copy kept in shared preferences; only on
 * a difference does it save the new value and notify observers in registration order. stop()
 * unregisters the observer and drops the context.
 */
package com.talderex.radio.newview.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import com.talderex.radio.utils.LogUtils;
import com.talderex.radio.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class NavigationBarChangeUtil {
    /**
     * 全面屏设置 Key
     */
    private static final String NAVIGATIONBAR_IS_MIN = "navigationbar_is_min";
    private static final int NAVIGATIONBAR_IS_MIN_DEFAULT = 0;
    /**
     * 判断是否为华为手机
     */
    private static final String FACTURER_HUAWEI = "HUAWEI";

    private static NavigationBarChangeUtil navigationBarChangeUtil;
    private List<NavBarChangeObserver> observers = new ArrayList<>();
    private Context mContext;
    private Handler mHandler;
    private ContentObserver contentObserver;

    private NavigationBarChangeUtil() {

    }

    /**
     * Creates the single instance on first call, re-checking inside the class lock so two threads
     * cannot both create one.
     */
    public static NavigationBarChangeUtil getInstance() {
        if (navigationBarChangeUtil == null) {
            synchronized (NavigationBarChangeUtil.class) {
                if (navigationBarChangeUtil == null) {
                    navigationBarChangeUtil = new NavigationBarChangeUtil();
                }
            }
        }
        return navigationBarChangeUtil;
    }

    public void start(Context context, Handler handler) {
        LogUtils.e("MANUFACTURER==>" + Build.MANUFACTURER);
        // With any other manufacturer nothing is stored or registered, so observers are never
        // notified.
        if (Build.MANUFACTURER != null && FACTURER_HUAWEI.equals(Build.MANUFACTURER)) {
            this.mContext = context;
            this.mHandler = handler;
            contentObserver = new ContentObserver(mHandler) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    if (mContext == null) {
                        return;
                    }
                    int deviceStatus = Settings.Global.getInt(mContext.getContentResolver(), NAVIGATIONBAR_IS_MIN, NAVIGATIONBAR_IS_MIN_DEFAULT);
                    // Example: stored 0 and device now 1, so 1 is saved and observers fire once; a
                    // second callback reading 1 then matches and does nothing.
                    if (deviceStatus != getNavBarStatus()) {
                        setNavBarStatus(deviceStatus);
                        notifyChange();
                    }
                }
            };
            // notifyForDescendants is true, so a change to any global setting triggers onChange;
            // the value comparison filters out unrelated ones.
            mContext.getContentResolver().registerContentObserver(Settings.Global.CONTENT_URI, true, contentObserver);
        }
    }

    private void notifyChange() {
        for (NavBarChangeObserver observer : observers) {
            if (observer == null) {
                return;
            }
            observer.navBarChange();
        }
    }

    private int getNavBarStatus() {
        return SharedPreferenceUtils.getInt(mContext, NAVIGATIONBAR_IS_MIN, NAVIGATIONBAR_IS_MIN_DEFAULT);
    }

    private void setNavBarStatus(int status) {
        SharedPreferenceUtils.putInt(mContext, NAVIGATIONBAR_IS_MIN, status);
    }

    public void register(NavBarChangeObserver observer) {
        if (observer == null) {
            return;
        }
        observers.add(observer);
    }

    public void unregister(NavBarChangeObserver observer) {
        if (observer == null) {
            return;
        }
        observers.remove(observer);
    }

    /**
     * Clears the context and handler so the singleton holds no Context; the observer list is kept,
     * so registered observers remain after stop().
     */
    public void stop() {
        if (mContext != null && contentObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(contentObserver);
        }
        contentObserver = null;
        mHandler = null;
        mContext = null;
    }

    public interface NavBarChangeObserver {
        void navBarChange();
    }

}
