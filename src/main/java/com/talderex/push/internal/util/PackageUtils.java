/*
 * Answers questions about this device's push services and installed apps through two platform
 * services: ActivityManager reports what is running now, and PackageManager reports what is
 * installed, declared and enabled. Some helpers build on others: getCurrentServiceInfo backs the
 * current-service checks, getRunningPushServices backs the process list,
 * getInstalledDoubanPackages backs the JSON export, and enablePushService and disablePushService
 * go through setComponentState. Every method is static and takes the caller's Context. The class
 * keeps no state beyond its two constant strings, so the methods may be called in any order.
 */
package com.talderex.push.internal.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.util.Log;

import com.talderex.push.receiver.DeviceReceiver;
import com.talderex.push.service.IntentActionService;
import com.talderex.push.service.PushService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;

/**
 * Static helpers over PackageManager and ActivityManager. Package scans keep only packages whose
 * names start with "com.talderex". List-returning methods give an empty list, never null, when the
 * platform returns nothing.
 */
public final class PackageUtils {
    /**
     * Log tag used by wakeUpServices when starting one service throws.
     */
    private static final String TAG = "DPush-v221:" + PackageUtils.class.getSimpleName();

    /**
     * Fully qualified class name that stopOldPushServices matches against running services in any
     * package.
     */
    private static final String OLD_CLASS_NAME = "com.talderex.artery.service.Service";

    /**
     * A missing package raises NameNotFoundException, which is swallowed so the result stays
     * false; flags 0 fetch only the basic package record.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        boolean isInstalled = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                isInstalled = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return isInstalled;
    }
    
    /**
     * Matches on class name alone, so a service of that class counts whichever package it runs in;
     * Integer.MAX_VALUE asks for the whole list with no cap.
     */
    public static boolean isServiceRunning(Context context, Class<?> cls) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);

        String name = cls.getName();
        boolean isRunning = false;
        for (ActivityManager.RunningServiceInfo service : services) {
            if (name.equals(service.service.getClassName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * When this package's PushService is running, gives the process it runs in, which differs from
     * the package name when the service is declared in a process of its own.
     */
    public static String getCurrentServiceProcessName(Context context) {
        ActivityManager.RunningServiceInfo info = getCurrentServiceInfo(context);
        if (info == null) {
            // 找不到服务时，返回包名作为默认的进程名
            return context.getPackageName();
        }
        return info.process;
    }

    /**
     * Matches the exact process name, unlike getRunningDoubanProcesses, which tests a prefix; a
     * null or empty process list from the platform yields false.
     */
    public static boolean isAppRunning(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos == null || processInfos.isEmpty()) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            String name = processInfo.processName;
            if (processName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCurrentServiceRunning(Context context) {
        ActivityManager.RunningServiceInfo info = getCurrentServiceInfo(context);
        return info != null;
    }

    /**
     * Both this app's package name and the PushService class name must match, so PushService
     * copies running inside other packages are ignored; getRunningPushServices is the
     * cross-package variant.
     */
    public static ActivityManager.RunningServiceInfo getCurrentServiceInfo(Context context) {
        String packageName = context.getPackageName();
        String className = PushService.class.getName();

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 100 running services are requested, so a PushService beyond that cap is reported
        // as not running.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(100);
        if (services == null || services.isEmpty()) {
            return null;
        }
        for (ActivityManager.RunningServiceInfo service : services) {
            if (packageName.equals(service.service.getPackageName())) {
                if (className.equals(service.service.getClassName())) {
                    return service;
                }
            }
        }
        return null;
    }

    /**
     * Collects PushService entries from every package by class name alone, in the order the
     * platform lists them, from the same 100-entry window as getCurrentServiceInfo.
     */
    public static List<ActivityManager.RunningServiceInfo> getRunningPushServices(Context context) {
        String name = PushService.class.getName();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(100);
        List<ActivityManager.RunningServiceInfo> result = new ArrayList<>();
        if (services == null) {
            return result;
        }
        for (ActivityManager.RunningServiceInfo service : services) {
            if (name.equals(service.service.getClassName())) {
                result.add(service);
            }
        }
        return result;
    }

    /**
     * Stops each running service whose class has the old name, in whichever package it runs.
     */
    public static void stopOldPushServices(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(100);
        if (services == null) {
            return;
        }
        for (ActivityManager.RunningServiceInfo service : services) {
            if (OLD_CLASS_NAME.equals(service.service.getClassName())) {
                Intent intent = new Intent();
                // The component taken from the running entry makes the intent explicit, so
                // stopService targets that exact package and class.
                intent.setComponent(service.service);
                context.stopService(intent);
            }
        }

    }
    
    /**
     * Yields one process name per running PushService entry, in the same order as
     * getRunningPushServices returns them.
     */
    public static List<String> getRunningPushProcesses(Context context) {
        List<ActivityManager.RunningServiceInfo> services = getRunningPushServices(context);
        List<String> processes = new ArrayList<>();
        if (services == null) {
            return processes;
        }
        for (ActivityManager.RunningServiceInfo service : services) {
            processes.add(service.process);
        }
        return processes;
    }
    
    /**
     * A prefix test, so any process whose name begins with "com.talderex" is listed, secondary
     * processes included.
     */
    public static List<String> getRunningDoubanProcesses(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = manager.getRunningAppProcesses();
        List<String> processes = new ArrayList<>();
        // A null list from the platform gives an empty result rather than null.
        if (processInfoList == null) {
            return processes;
        }
        for (ActivityManager.RunningAppProcessInfo info : processInfoList) {
            if (info.processName.startsWith("com.talderex")) {
                processes.add(info.processName);
            }
        }
        return processes;
    }

    // return invoke service count
    public static int wakeUpServices(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("com.talderex.artery.action.WAKEUP");
        // Resolves every installed service, in any app, whose intent filter declares the wake-up
        // action, including this app's own service if it declares the action.
        List<ResolveInfo> services = packageManager.queryIntentServices(intent, 0);
        int count = 0;
        if (services == null || services.isEmpty()) {
            return count;
        }
        // The catch wraps each service on its own. An exception on one service is logged, that
        // service is not counted, and the remaining ones are still tried.
        for (ResolveInfo resolveInfo : services) {
            try {
                // A fresh explicit intent per target names the resolved package and class, so each
                // service is started on its own instead of leaving the choice to implicit
                // resolution.
                Intent wakeupIntent = new Intent("com.talderex.artery.action.WAKEUP");
                wakeupIntent.setClassName(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name);
                ComponentName name = context.startService(wakeupIntent);
                // startService returns null when the named service cannot be found, and such a
                // target is not counted; for example, three resolved services where one returns
                // null and one throws give a count of 1.
                if (name != null) {
                    count++;
                }
            } catch (Exception e) {
                Log.w(TAG, "wakeUpServices: start failed for " + resolveInfo.serviceInfo.packageName, e);
            }
        }
        return count;
    }

    /**
     * Collects declared IntentActionService entries from installed "com.talderex" packages, whether
     * or not they are running. Packages declaring no services are skipped.
     */
    public static List<ServiceInfo> getIntentActionServices(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // GET_SERVICES fills info.services; without that flag the array would be null and the
        // check below would skip every package.
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(PackageManager.GET_SERVICES);
        List<ServiceInfo> services = new ArrayList<>();
        String targetServiceClassName = IntentActionService.class.getName();
        if (installedPackages == null) {
            return services;
        }
        for (PackageInfo info : installedPackages) {
            String packageName = info.packageName;
            if (!packageName.startsWith("com.talderex")) {
                continue;
            }
            if (info.services == null || info.services.length == 0) {
                continue;
            }
            for (ServiceInfo s : info.services) {
                // Compares the declared class name exactly, so a subclass or a service with
                // another name is not collected.
                if (targetServiceClassName.equals(s.name)) {
                    services.add(s);
                }
            }
        }
        return services;
    }

    /**
     * Installed "com.talderex" packages that declare PushService. They are sorted by lastUpdateTime
     * ascending, so the most recently updated package comes last.
     */
    public static List<PackageInfo> getInstalledPushServicePackages(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // As in getIntentActionServices, GET_SERVICES is needed so that the services array is
        // filled.
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(PackageManager.GET_SERVICES);
        String targetServiceClassName = PushService.class.getName();
        List<PackageInfo> result = new ArrayList<>();
        if (installedPackages == null) {
            return result;
        }
        for (PackageInfo info : installedPackages) {
            String packageName = info.packageName;
            if (!packageName.startsWith("com.talderex")) {
                continue;
            }
            if (info.services == null || info.services.length == 0) {
                continue;
            }
            for (ServiceInfo s : info.services) {
                if (targetServiceClassName.equals(s.name)) {
                    result.add(info);
                }
            }
        }
        // 按照更新时间升序排序
        Collections.sort(result, new Comparator<PackageInfo>() {
            @Override
            public int compare(PackageInfo lhs, PackageInfo rhs) {
                if (lhs.lastUpdateTime == rhs.lastUpdateTime) {
                    return 0;
                }
                // Compares the long timestamps directly instead of subtracting them, because the
                // difference of two longs cast to int could overflow or lose its sign; for
                // example, times 1000 and 2000 compare as -1, so the 1000 package sorts first.
                return lhs.lastUpdateTime > rhs.lastUpdateTime ? 1 : -1;
            }
        });
        return result;
    }


    public static List<PackageInfo> getInstalledDoubanPackages(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Flags 0 suffice because only package names are read from the result, so the services
        // array is left unfilled.
        List<PackageInfo> installedPackages = packageManager.getInstalledPackages(0);
        List<PackageInfo> result = new ArrayList<>();
        if (installedPackages == null) {
            return result;
        }
        for (PackageInfo info : installedPackages) {
            String packageName = info.packageName;
            if (!packageName.startsWith("com.talderex")) {
                continue;
            }
            result.add(info);
        }
        return result;
    }

    /**
     * Builds a JSON array of plain package-name strings, for example ["a.b","a.c"] for two
     * matching packages, and an empty array when none match.
     */
    public static JSONArray getDoubanPackagesAsJson(Context context) {
        JSONArray jsonArray = new JSONArray();
        List<PackageInfo> doubanPackages = getInstalledDoubanPackages(context);
        if (doubanPackages == null || doubanPackages.isEmpty()) {
            return jsonArray;
        }
        for (PackageInfo packageInfo : doubanPackages) {
            jsonArray.put(packageInfo.packageName);
        }
        return jsonArray;
    }

    /**
     * Looks up this app's own package with GET_META_DATA and gives null if the lookup fails.
     */
    public static PackageInfo getCurrentPackageInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Passes the flag value 128 as given and returns null, instead of throwing, when the package
     * is not installed.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getPackageInfo(packageName, 128);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Enables PushService before DeviceReceiver; setComponentState skips either call when that
     * component is already in the wanted state.
     */
    public static void enablePushService(Context context) {
        PackageUtils.enableComponent(context, PushService.class);
        // DeviceReceiver 和 PushService 一同 enable/disable
        PackageUtils.enableComponent(context, DeviceReceiver.class);
    }

    /**
     * Disables the same pair in the same order as enablePushService enables them.
     */
    public static void disablePushService(Context context) {
        PackageUtils.disableComponent(context, PushService.class);
        PackageUtils.disableComponent(context, DeviceReceiver.class);
    }

    /**
     * Only an explicit COMPONENT_ENABLED_STATE_DISABLED counts; the DEFAULT state, returned when
     * no runtime setting has been made, counts as not disabled whatever the manifest declares.
     */
    public static boolean isDisabled(Context context, Class<?> cls) {
        ComponentName componentName = new ComponentName(context, cls);
        PackageManager packageManager = context.getPackageManager();
        int state = packageManager.getComponentEnabledSetting(componentName);
        return state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    /**
     * Exact complement of isDisabled, so DEFAULT and every state other than DISABLED count as
     * enabled.
     */
    public static boolean isEnabled(Context context, Class<?> cls) {
        ComponentName componentName = new ComponentName(context, cls);
        PackageManager packageManager = context.getPackageManager();
        int state = packageManager.getComponentEnabledSetting(componentName);
        return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    public static void enableComponent(Context context, Class<?> cls) {
        setComponentState(context, cls, true);
    }

    public static void disableComponent(Context context, Class<?> cls) {
        setComponentState(context, cls, false);
    }

    /**
     * Reads the current setting first and writes only on a change; DEFAULT differs from ENABLED,
     * so the first enable of a component never set at runtime still writes ENABLED.
     */
    public static void setComponentState(Context context, Class<?> cls, boolean enabled) {
        ComponentName componentName = new ComponentName(context, cls);
        PackageManager packageManager = context.getPackageManager();
        int existedState = packageManager.getComponentEnabledSetting(componentName);

        int newState = enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        if (newState == existedState) {
            return;
        }
        // DONT_KILL_APP keeps the app's process alive after the change instead of letting the
        // platform stop it.
        packageManager.setComponentEnabledSetting(componentName, newState, PackageManager.DONT_KILL_APP);
    }

}
