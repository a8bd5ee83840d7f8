/*
 * Coordinates push-control broadcasts between apps that embed the same push service, so that one
 * copy of PushService runs and the others stop and disable theirs. The choice compares service
 * versions and, when those are equal, package update times. Outgoing intents are built by
 * createIntent, which stamps the value 221 as service_version along with the package name, app
 * version and device id, and handle reads those extras back from incoming intents. handle sends
 * SETTING commands to Settings and answers them with COMMAND_RESULT, runs the START election in
 * handleActionStart and handleStartCheck, answers CHECK and NOTICE from other packages, and
 * forwards other actions to PushService only while Globals.sServiceRunning is set.
 */
package com.talderex.push.internal;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.talderex.push.DebugConfig;
import com.talderex.push.PushClient;
import com.talderex.push.internal.util.PackageUtils;
import com.talderex.push.service.PushService;

import java.util.List;

public class IntentHandler{
    private static final String TAG = "DPush-v221" + ":" + IntentHandler.class.getSimpleName();

    /**
     * Fills the identity extras from this app's PackageInfo; when none is found, an empty
     * PackageInfo is used, so versionName becomes null and versionCode 0 instead of failing.
     */
    public static Intent createIntent(Context context, String action) {
        PackageInfo packageInfo = PackageUtils.getCurrentPackageInfo(context);
        if (packageInfo == null) {
            packageInfo = new PackageInfo();
        }
        return createCustomIntent(context, action, 221, context.getPackageName(),
                packageInfo.versionName, packageInfo.versionCode);
    }

    /**
     * versionCode is written as service_version while packageVersionCode becomes version_code, and
     * name fills both service_package and package_name. The device id is read before any extra is
     * put, so if Settings throws there, the returned intent carries only the action.
     */
    public static Intent createCustomIntent(Context context, String action, int versionCode, String name, String versionName, int packageVersionCode){
        final Intent intent = new Intent(action);

        String deviceId = "";
        try {
            deviceId = Settings.getInstance(context).getDeviceId();
            intent.putExtra("service_version", versionCode);
            intent.putExtra("service_package", name);

            intent.putExtra("package_name", name);
            intent.putExtra("version_name", versionName);
            intent.putExtra("version_code", packageVersionCode);

            intent.putExtra("extra_device_id", deviceId);
        } catch (Throwable e) {
            Log.e(TAG, "DEBUG createIntent() ex=" + e);
        }
        return intent;
    }

    /**
     * Used by logv, logd and logw; the device id is read from Settings again and written over the
     * one createIntent already put.
     */
    private static void sendDebugMessage(Context context, String logMessage) {
        Intent intent = IntentHandler.createIntent(
                context,
                "com.talderex.artery.action.DEBUG_MESSAGE");

        intent.putExtra("debug_message", logMessage);
        intent.putExtra("extra_device_id", Settings.getInstance(context).getDeviceId());
        context.sendBroadcast(intent, "com.talderex.artery.CONTROL_SERVICE");
    }

    /**
     * Sends nothing when context, command or target package is null. result_code is 0 on success
     * and -1 on failure, and setPackage limits delivery to the requesting app.
     */
    public static void sendCommandResult(Context context, String commandAction,
                                         String targetPackage, boolean success, String message) {
        if (context == null || commandAction == null || targetPackage == null) {
            return;
        }

        Intent intent = createIntent(context, "com.talderex.artery.action.COMMAND_RESULT");
        intent.putExtra("extra_command", commandAction);
        intent.putExtra("result_code", success ? 0 : -1);
        intent.putExtra("result_message", message);
        intent.setPackage(targetPackage);
        context.sendBroadcast(intent, "com.talderex.artery.CONTROL_SERVICE");
    }

    /**
     * Notices and checks go out through PushClient.sendIntent, while command results and debug
     * messages use sendBroadcast with the permission.
     */
    public static void sendStatusNoticeToPackage(Context context, String targetPackage) {
        Intent intent = createIntent(context, "com.talderex.artery.action.NOTICE");
        intent.setPackage(targetPackage);
        PushClient.getInstance(context).sendIntent(intent);
    }

    public static void sendCheckServiceToAll(Context context) {
        // 发送给所有的 PushService 接收者
        Intent intent = createIntent(context, "com.talderex.artery.action.CHECK");
        PushClient.getInstance(context).sendIntent(intent);
    }

    public static void sendCheckServiceToPackage(Context context, String targetPackage) {
        Intent intent = createIntent(context, "com.talderex.artery.action.CHECK");
        intent.setPackage(targetPackage);
        PushClient.getInstance(context).sendIntent(intent);
    }

    /**
     * 处理 Intent，如果交给了服务处理返回 true
     */
    public static boolean handle(Context context, Intent intent) {
        // Returns true only on the path that hands the intent to an already running service; every
        // other branch returns false, even SETTING and START, which do work.
        if (context == null || intent == null) {
            return false;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return false;
        }

        // A missing service_version reads as 0, which is below 221, so such a sender counts as a
        // lower version.
        int serviceVersion = intent.getIntExtra("service_version", 0);
        String name = intent.getStringExtra("package_name");
        // selfIntent is computed before the empty check; equals on a null name gives false, and
        // the check below then drops the intent anyway.
        boolean selfIntent = context.getPackageName().equals(name);
        if (TextUtils.isEmpty(name)) {
            logw(context, "handle() no package name, ignore action");
            return false;
        }

        // SETTING is handled before any version comparison, so it applies whatever the sender's
        // version; an extra_type other than 1, 2 or 3 does nothing.
        if ("com.talderex.artery.action.SETTING".equals(action)) {
            int setType = intent.getIntExtra("extra_type", 0);
            switch(setType) {
                case 1:
                    handleSetDebug(context, intent);
                    break;
                case 2:
                    handleSetReceiver(context, intent);
                    break;
                case 3:
                    handleSetNoDisturbing(context, intent);
                    break;
            }
            return false;
        }

        // A higher service version from another package is recorded before dispatch, so the
        // version checks below and in later calls can see it.
        if (!selfIntent) {
            updateMaxSdkInfo(context, serviceVersion, name);
        }
        // 如果是启动消息，就先检查版本号
        if ("com.talderex.artery.action.START".equals(action)) {
            Logger.startTrace("handleStart()");
            // A START carrying debug_state true applies debug mode first, which also sends a
            // SET_DEBUG_MODE result back to the sender.
            if (intent.getBooleanExtra("debug_state", false)) {
                handleSetDebug(context, intent);
            }
            handleActionStart(context, intent,
                    serviceVersion, name, 221);
            // stopTrace gives the time since the matching startTrace label, and more than 200 is
            // logged as a warning in milliseconds.
            long cost = Logger.stopTrace("handleStart()");
            if (cost > 200) {
                Logger.fw(TAG, "handleStart() using too long " + cost + "ms");
            }
        }
        // 如果是从当前 app 发过来的，不回复
        else if ("com.talderex.artery.action.CHECK".equals(action)) {
            if (!selfIntent) {
                handleActionCheck(context, serviceVersion, 221, name);
            }
        }
        //如果是停止消息，停止服务
        else if ("com.talderex.artery.action.STOP".equals(action)) {
            handleActionStop(context);
        }
        //如果是从低版本过来的状态通知，就回复自己的状态
        else if ("com.talderex.artery.action.NOTICE".equals(action)) {
            if (!selfIntent) {
                // Only a sender with a lower service version gets a notice back; senders with an
                // equal or higher version get no reply.
                if (221 > serviceVersion) {
                    Logger.v(TAG, "handle() status notice, from lower version, send response");
                    sendStatusNoticeToPackage(context, name);
                }
            }
        }
        //检查通过的普通 action
        else if (221 >= serviceVersion) {
            // running is only logged; whether the intent is delivered depends on
            // Globals.sServiceRunning.
            boolean running = PackageUtils.isCurrentServiceRunning(context);
            Logger.v(TAG, "handle() action " + action + " running=" + running);
            //只有服务已在运行时才把 intent 交给服务
            if (Globals.sServiceRunning) {
                // isNewIntent is false here, so the component is not re-enabled and the intent is
                // delivered to the service that is already running.
                handleIntent(intent, context, false);
                return true;
            }
        } else {
            Logger.v(TAG, "handle() current version lower, ignore " + action);
        }
        return false;
    }

    private static void handleActionStop(Context context) {
        logd(context, "handleActionStop() force stop service");
        stopPushService(context, "(receive stop service action)");
    }

    /**
     * 收到其他 app 发来的检查请求时调用
     */
    private static void handleActionCheck(Context context, int serviceVersion,
            int selfVersion, String name) {
        // A higher caller version stops this service. An equal version stops it when a higher
        // version is recorded or the caller's package was updated more recently. A lower caller is
        // ignored. Each stop is skipped while PackageUtils reports PushService as disabled.
        Logger.v(TAG, "handleActionCheck() from " + name + "-" + serviceVersion + ", current="
                + selfVersion);

        if (selfVersion < serviceVersion) {
            // 如果当前服务没有被禁用，就停止服务
            if (!PackageUtils.isDisabled(context, PushService.class)) {
                logw(context, "handleActionCheck() current version is lower, stop service");

                stopPushService(context, "(current version is lower)");
            }
        } else if (selfVersion == serviceVersion) {
            //版本号相同时检查是否记录了更高版本
            if (isHigherVersionFound(context)
                    && !PackageUtils.isDisabled(context, PushService.class)) {
                logw(context, "handleActionCheck() higher version found, stop service"
                        + ", higher package is " + Settings.getInstance(context).getMaxSdkPackage());

                stopPushService(context, "(current version is lower)");
            }
            //当前包比调用方旧时也停止服务
            if (isCurrentPackageOld(context, name)
                    && !PackageUtils.isDisabled(context, PushService.class)) {
                logw(context, "handleActionCheck() current package is old, stop service"
                        + ", caller package is " + name);
                stopPushService(context, "(current version is lower)");
            }
        } else {
            Logger.v(TAG, "handleActionCheck() from lower version, ignore");
        }
    }

    /**
     * static synchronized, so concurrent START handling runs one call at a time. The caller's
     * package and version name are saved before the comparison, so every START is recorded
     * whatever the outcome; handle ignores the returned boolean.
     */
    private static synchronized boolean handleActionStart(Context context, Intent intent,
            int serviceVersion, String name, int thisVersion) {
        Logger.v(TAG, "handleStart() from " + name + "-v" + serviceVersion);

        String versionName = intent.getStringExtra("version_name");
        Settings.getInstance(context).saveAppPackage(name, versionName);

        // For example, a caller at 230 makes this one stop; a caller at 200 makes this one copy
        // its device id, start the service, and send CHECK and NOTICE back; a caller at 221 goes
        // to handleStartCheck.
        if (thisVersion < serviceVersion) {
            logw(context, "handleStart() current version lower, stop service"
                    + ", caller is " + name);

            stopPushService(context, "(current version is lower)");

            return false;
        } else if (thisVersion > serviceVersion) {
            // 如果自己版本高，记录 device id
            String deviceId = intent.getStringExtra("extra_device_id");
            // The result of saveDeviceId only decides whether the update is logged.
            if (!TextUtils.isEmpty(deviceId) && Settings.getInstance(context).saveDeviceId(deviceId)) {
                logd(context, "handleStart() device id updated from " + name);
            }
            // 如果自己版本高，直接拉起服务
            logd(context, "handleStart() current version higher,handle intent, send check service");
            PackageUtils.enablePushService(context);
            handleIntent(intent, context, true);

            // 提示低版本服务停止运行
            sendCheckServiceToPackage(context, name);
            sendStatusNoticeToPackage(context, name);
            return true;
        } else {
            Logger.v(TAG, "handleStart() same version, check package");
            return handleStartCheck(context, intent, name);
        }
    }

    /**
     * With equal versions, this copy steps aside if a higher version is recorded, if the caller's
     * package was updated later, or if another package's running PushService was updated later;
     * otherwise it starts the service and sends CHECK to the caller.
     */
    private static boolean handleStartCheck(Context context, Intent intent, String name) {
        // 如果记录了更高版本，阻止启动
        if (isHigherVersionFound(context)) {
            logw(context, "handleStartCheck() higher version found, stop service"
                    + ", higher package is " + Settings.getInstance(context).getMaxSdkPackage());

            stopPushService(context, "(found higher service version)");

            return false;
        }

        // 版本一样，但当前包比调用方旧的话也不行
        if (isCurrentPackageOld(context, name)) {
            logw(context, "handleStartCheck() current is older than caller, stop service"
                    + ", caller is " + name);

            stopPushService(context, "(current package old than caller)");

            return false;
        }

        // 如果其他正在运行的服务的包比当前新，停止当前服务
        PackageInfo currentRunningPackageInfo = getOtherRunningServiceInfo(context);
        if (currentRunningPackageInfo != null &&
                isCurrentPackageOld(context, currentRunningPackageInfo.packageName)) {
            logw(context, "handleStartCheck() current is older than running, stop service"
                    + ", running is " + currentRunningPackageInfo.packageName);

            stopPushService(context, "(current package old than running)");

            return false;
        }
        Logger.v(TAG, "handleStartCheck() no other running services");

        logd(context, "handleStartCheck() version and last update check passed, handle intent");
        handleIntent(intent, context, true);

        // 结束其他版本的服务
        sendCheckServiceToPackage(context, name);
        return true;
    }

    /**
     * 如果有更高版本的 service package 被记录，则返回 true
     */
    private static boolean isHigherVersionFound(Context context) {
        // 确保记录的是最新的 package
        Settings.getInstance(context).checkMaxSdkPackage();
        // 拿出最高版本的 package 和版本号
        int maxVersion = Settings.getInstance(context).getMaxSdkVersion();
        // An empty recorded package gives false even when a max version is stored; otherwise the
        // result is true only when the stored version is above 221.
        String maxPackage = Settings.getInstance(context).getMaxSdkPackage();
        if (!TextUtils.isEmpty(maxPackage)) {
            Logger.v(TAG, "handleStartCheck() maxSdk=" + maxPackage + "-v" + maxVersion);
            return 221 < maxVersion;
        }
        return false;
    }

    /**
     * 仅仅根据更新时间判断
     */
    private static boolean isCurrentPackageOld(Context context, String targetPackage) {

        PackageManager pm = context.getPackageManager();
        // 如果是自己的包就忽略
        if (!targetPackage.equals(context.getPackageName())) {
            try {
                PackageInfo otherPackageInfo = pm.getPackageInfo(targetPackage, 0);
                PackageInfo currentPackageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                Logger.v(TAG, "isCurrentPackageOld() from package=" + otherPackageInfo.packageName);
                // Only lastUpdateTime is compared, and it must be strictly earlier: this app at
                // 1000 against a target at 2000 gives true, while equal times give false.
                return currentPackageInfo.lastUpdateTime < otherPackageInfo.lastUpdateTime;
            } catch (PackageManager.NameNotFoundException e) {
                // A target that is not installed is not treated as newer, so the check passes.
                Logger.e(TAG, "isCurrentPackageOld() package not found:" + targetPackage);
                return false;
            }
        } else {
            Logger.v(TAG, "isCurrentPackageOld() from current package, return false");
            return false;
        }
    }

    private static void handleSetDebug(Context context, Intent intent) {
        String name = intent.getStringExtra("package_name");
        // A missing debug_state defaults to false, so a SET_DEBUG command without it passes false;
        // the result is reported as success in every case.
        DebugConfig.setEnabled(context,
                intent.getBooleanExtra("debug_state", false),
                "ServiceReceiver.handleSetDebug()");
        sendCommandResult(context, "com.talderex.artery.command.SET_DEBUG_MODE", name, true, "ok");
    }

    private static void handleSetReceiver(Context context, Intent intent) {
        String name = intent.getStringExtra("package_name");
        String className = intent.getStringExtra("class_name");
        logv(context, "handleSetReceiver() className=" + className);
        // An empty or missing class_name is answered with a failure result, and nothing is saved.
        if (TextUtils.isEmpty(className)) {
            sendCommandResult(context, "com.talderex.artery.command.SET_RECEIVER", name, false, "no class name");
            return;
        }
        Settings.getInstance(context).saveReceiverClass(name, className);

        sendCommandResult(context, "com.talderex.artery.command.SET_RECEIVER", name, true, "ok");
    }

    private static void handleSetNoDisturbing(Context context, Intent intent) {
        String name = intent.getStringExtra("package_name");
        // A missing start or end defaults to 0, and both are stored as given before success is
        // reported.
        int start = intent.getIntExtra("extra_start", 0);
        int end = intent.getIntExtra("extra_end", 0);
        logv(context, "handleSetNoDisturbing() start=" + start + " end=" + end + " for " + name);
        Settings.getInstance(context).saveNoDisturbing(name, start, end);
        sendCommandResult(
                context, "com.talderex.artery.command.SET_NO_DISTURBING", name, true, "ok");
    }

    private static void updateMaxSdkInfo(Context context, int version, String name) {
        // Only versions above 221 are saved here, so this method can only record a newer service.
        if (version > 221) {
            Settings.getInstance(context).saveMaxSdkInfo(name, version);
        }
    }

    private static PackageInfo getOtherRunningServiceInfo(Context context) {

        List<ActivityManager.RunningServiceInfo> runningServices = PackageUtils.getRunningPushServices(context);
        // A null or empty list means there is no running service to compare against.
        if (runningServices == null || runningServices.isEmpty()) {
            return null;
        }

        ActivityManager.RunningServiceInfo serviceInfo = null;
        // Takes the first running service whose package is not this app; any later ones are not
        // examined.
        for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServices) {
            if (!context.getPackageName().equals(runningServiceInfo.service.getPackageName())) {
                serviceInfo = runningServiceInfo;
                break;
            }
        }

        if (serviceInfo == null || serviceInfo.service == null) {
            return null;
        }

        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getPackageInfo(serviceInfo.service.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "getRunningServiceInfo() package not found");
            return null;
        }
    }

    private static void stopPushService(Context context, String msg) {
        // Stops the running service first, then disables the component through PackageUtils.
        Logger.v(TAG, "handle() stop and disable push service for " + msg);
        Intent serviceIntent = new Intent(context, PushService.class);
        context.stopService(serviceIntent);
        PackageUtils.disablePushService(context);
    }

    /**
     * 服务启动成功返回 true
     */
    private static boolean handleIntent(Intent intent, Context context, boolean isNewIntent) {
        try {
            // 启用服务
            if (isNewIntent) {
                PackageUtils.enablePushService(context);
            }
            // A copy of the incoming intent is retargeted to PushService, so its action and extras
            // reach the service and the original stays unchanged.
            ComponentName componentName = context
                    .startService(new Intent(intent).setClass(context, PushService.class));

            Logger.v(TAG, "handleIntent() service started=" + componentName
                    + " enable=" + isNewIntent);
            // The result is true when startService returns a component; any throwable from the
            // start is logged and gives false.
            return componentName != null;
        } catch (Throwable e) {
            Logger.e(TAG, "handleIntent() failed to start service, ex=" + e);
            return false;
        }
    }

    private static void logv(Context context, String message) {
        // logv, logd and logw log locally on each call and also broadcast with a level prefix when
        // DebugConfig.DEBUG is set, matching DebugSender's format.
        Logger.v(TAG, message);
        if (DebugConfig.DEBUG) {
            sendDebugMessage(context, "[VERBOSE] " + message);
        }
    }

    private static void logd(Context context, String message) {
        Logger.d(TAG, message);
        if (DebugConfig.DEBUG) {
            sendDebugMessage(context, "[DEBUG] " + message);
        }
    }

    private static void logw(Context context, String message) {
        Logger.w(TAG, message);
        if (DebugConfig.DEBUG) {
            sendDebugMessage(context, "[WARNING] " + message);
        }
    }

}
