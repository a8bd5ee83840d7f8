/*
 * Turns app components on or off through PackageManager and reads their state, building each
 * ComponentName from the context's package and the given class.
 */
package com.talderex.frodo.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

public class ComponentUtils {

    public static void enableComponent(@NonNull Context context, Class<?> clazz) {
        setComponent(context, clazz, true);
    }

    public static void disableComponent(@NonNull Context context, Class<?> clazz) {
        setComponent(context, clazz, false);
    }

    /**
     * DONT_KILL_APP keeps the app's process running while the setting changes.
     */
    public static void setComponent(@NonNull Context context, Class<?> clazz, boolean enabled) {
        ComponentName componentName = new ComponentName(context, clazz);
        context.getPackageManager().setComponentEnabledSetting(componentName,
                enabled ?
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Only an explicit DISABLED state reads as off, so DEFAULT and every other state, including
     * one never set, count as enabled.
     */
    public static boolean isComponentEnabled(@NonNull Context context, Class<?> clazz) {
        ComponentName componentName = new ComponentName(context, clazz);
        return context.getPackageManager().getComponentEnabledSetting(componentName)
                != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

}
