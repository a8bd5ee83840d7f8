/*
 * Gives the app one entry point for controlling an out-of-process push service, where each
 * operation becomes an Intent that is sent off rather than a direct call. getInstance builds one
 * PushClient per process, and that object picks a delivery strategy once: ClientServiceImpl hands
 * intents to IntentActionService when Helper reports MIUI v6 or Flyme 4, and ClientBroadcastImpl
 * sends ordered broadcasts restricted to the CONTROL_SERVICE permission in every other case.
 * ClientBase holds the shared intent and command building, and most public methods forward to it
 * and return a command name, not an outcome. Helper adds process checks, service binding,
 * throttled service wake-ups and the command-intent builders.
 */
package com.talderex.push;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.talderex.push.internal.IntentHandler;
import com.talderex.push.internal.Logger;
import com.talderex.push.internal.Settings;
import com.talderex.push.internal.util.PackageUtils;
import com.talderex.push.service.IntentActionService;
import com.talderex.push.utils.ArteryUtils;

import java.util.List;

/**
 * PushClient管理对象<br>
 */

public class PushClient implements ServiceConst, IPushClient {
    private static final String TAG = DebugConfig.DEBUG_TAG + ":" + PushClient.class.getSimpleName();

    /**
     * Set once by getInstance under the class lock and kept for the life of the process.
     */
    private static PushClient sInstance;

    private Context mContext;

    /**
     * The strategy object chosen at construction; later OS checks do not change it.
     */
    private IPushClient mClient;

    /**
     * Only the application context is kept here. createClient receives the application context
     * too, and ClientBase stores that one.
     */
    private PushClient(Context context) {
        Logger.v(TAG, "new instance=" + hashCode());
        Logger.v(TAG, "device=" + Build.FINGERPRINT);
        // Because the application context is taken, an Activity passed by the caller is not
        // retained by the long-lived singleton.
        mContext = context.getApplicationContext();
        mClient = createClient(mContext);
    }

    /**
     * 获得单例对象
     */
    public static synchronized PushClient getInstance(Context context) {
        // The context of the first caller decides; later calls ignore their argument and return
        // the same object.
        if (sInstance == null) {
            sInstance = new PushClient(context);
        }
        return sInstance;
    }

    /**
     * MIUI v6 和 Flyme 4 上使用基于Service的实现，其他使用基于有序广播的实现
     *
     * @param context
     * @return
     */
    private static IPushClient createClient(Context context) {
        // The flags are static finals in Helper, computed once when Helper is loaded, so the
        // choice cannot change within a process.
        if (Helper.OS_MIUIv6 || Helper.OS_FLYME4) {
            Logger.v(TAG, "create new ClientServiceImpl instance");
            return new ClientServiceImpl(context);
        } else {
            Logger.v(TAG, "create new ClientBroadcastImpl instance");
            return new ClientBroadcastImpl(context);
        }
    }

    /**
     * send command
     *
     * @param command
     * @param bundle
     */
    public String sendCommand(String command, Bundle bundle) {
        // Returns whatever the strategy returns, which for ClientBase is the command name once the
        // intent is sent.
        return mClient.sendCommand(command, bundle);
    }

    /**
     * Delay start artery
     *
     * @return
     */
    public boolean delayStart() {
        return mClient.delayStart();
    }

    /**
     * 发送应用Intent
     *
     * @param intent
     */
    public void sendIntent(Intent intent) {
        mClient.sendIntent(intent);
    }

    /**
     * <br>使用指定的APPKEY和APPSECRET启动，用于调试<br>
     *
     * @param debug    调试模式
     * @param appKey   应用的APPKEY
     * @param appSec   应用的APPSECRET
     * @param packType 数据压缩模式
     * @return
     */
    public String debugStart(int debug, String appKey, String appSec, int packType) {
        return mClient.debugStart(debug, appKey, appSec, packType);
    }

    /**
     * start push service
     */
    public String start() {
        boolean debug = false;
        return start(debug);
    }

    @Override
    public String start(boolean debug) {
        // Order matters: the debug level is settled first so that logging from the later steps
        // already follows it, then the push services are woken, then the start intent is sent.
        checkDebug(debug);
        wakeUpServices();
        return mClient.start(debug);
    }

    private void checkDebug(boolean debug) {
        // check reload DebugConfig
        if (!DebugConfig.DEBUG) {
            if (debug) {
                DebugConfig.setEnabled(mContext, true, "start()");
            } else {
                DebugConfig.load(mContext);
            }
        }
    }

    private void wakeUpServices() {
        Helper.wakeUpServices(mContext);
    }

    /**
     * stop push service
     */
    public String stop() {
        return mClient.stop();
    }

    /**
     * query push service status
     */
    public String queryStatus() {
        return mClient.queryStatus();
    }

    /**
     * 开启调试模式
     *
     * @param enable true-开启调式, false-关闭调试
     */
    public String setDebug(boolean enable) {
        // The local switch is set before the service is told, so this process logs at the new
        // level even if the intent is never delivered.
        DebugConfig.setEnabled(mContext, enable, "setDebug()");
        return mClient.setDebug(enable);
    }

    /**
     * set receiver
     */
    public String setReceiver(Class<?> clazz) {
        return mClient.setReceiver(clazz);
    }

    /**
     * 设置消息免打扰时段
     *
     * @param start 0~23
     * @param end   0~23
     */
    public String setNoDisturb(int start, int end) {
        return mClient.setNoDisturb(start, end);
    }

    /**
     * 订阅topic
     *
     * @param topic 订阅的topic
     */
    public String subscribeTopics(String topic) {
        return mClient.subscribeTopics(topic);
    }

    /**
     * 取消订阅topic
     *
     * @param topic 取消订阅的topic
     */
    public String unsubscribeTopics(String topic) {
        return mClient.unsubscribeTopics(topic);
    }

    /**
     * 重连mqtt
     *
     * @return
     */
    public String mqttReconnect() {
        return mClient.mqttReconnect();
    }

    /**
     * mqtt通道发送ping消息
     *
     * @return
     */
    public String mqttPing() {
        return mClient.mqttPing();
    }

    /**
     * 连接mqtt
     *
     * @return
     */
    public String mqttConnect() {
        return mClient.mqttConnect();
    }

    /**
     * 断开mqtt
     *
     * @return
     */
    public String mqttDisconnect() {
        return mClient.mqttDisconnect();
    }

    /**
     * 杀死服务
     *
     * @return
     */
    public String killService() {
        return mClient.killService();
    }

    /**
     * 重启服务
     *
     * @return
     */
    public String rebootService() {
        return mClient.rebootService();
    }

    /**
     * 设置消息
     *
     * @param topic   mqtt topic
     * @param message 消息内容
     * @return
     */
    public String setMessage(String topic, String message) {
        return mClient.setMessage(topic, message);
    }

    /**
     * 打印服务信息
     *
     * @return
     */
    public String dumpInfo(boolean detail) {
        return mClient.dumpInfo(detail);
    }

    /**
     * 兼容性处理的工具方法
     */
    public static class Helper {
        public static final boolean DEVICE_XIAOMI = ArteryUtils.isXiaomiDevice();
        public static final boolean DEVICE_MEIZU = ArteryUtils.isMeizuDevice();
        public static final boolean OS_FLYME = ArteryUtils.isFlyme();
        public static final boolean OS_FLYME4 = ArteryUtils.isFlyme4();
        public static final boolean OS_MIUIv6 = ArteryUtils.isMIUIv6();

        /**
         * 检查Application是否可以进行初始化
         */
        public static boolean shouldInitApp(Context context) {
            // Delegates to isMainProcess, so initialisation is allowed only in the main process.
            return isMainProcess(context);
        }

        public static boolean isMainProcess(Context context) {
            ActivityManager am = ((ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE));
            // True only when a running process entry has both this pid and a name equal to the
            // package name, which is the default name of an app's main process; secondary
            // processes named package:suffix fail the name check.
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            String mainProcessName = context.getPackageName();
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
            return false;
        }

        @Deprecated
        public static void checkManifest(Context context) {
        }

        public static boolean bindService(Context context, ServiceConnection conn) {
            if (context == null || conn == null) {
                return false;
            }

            // Tries each running push service found by PackageUtils in list order and stops at the
            // first that accepts the bind; flags 0 means a service that is not already running is
            // not created. Returns false when none is found or none binds.
            List<ActivityManager.RunningServiceInfo> infos = PackageUtils.getRunningPushServices(context);
            if (infos != null) {
                for (ActivityManager.RunningServiceInfo info : infos) {
                    Intent service = new Intent("com.talderex.artery.action.BIND");
                    // Each attempt targets one component explicitly through setComponent, so the
                    // action alone does not decide which service is bound.
                    service.setComponent(info.service);
                    if (context.bindService(service, conn, 0)) {
                        return true;
                    }
                }
            }

            return false;
        }

        public static boolean unbindService(Context context, ServiceConnection conn) {
            if (context == null || conn == null) {
                return false;
            }

            // unbind service
            try {
                // Any throwable, such as the IllegalArgumentException thrown for a connection that
                // was never bound, is swallowed and reported as false.
                context.unbindService(conn);
                return true;
            } catch (Throwable e) {
            }

            return false;
        }

        public static String getRunningPushService(Context context) {
            List<ActivityManager.RunningServiceInfo> infos = PackageUtils.getRunningPushServices(context);

            // Returns the process name of the first listed running push service, or an empty
            // string when the list is null or empty, so callers can test for emptiness without a
            // null check.
            String serviceProcess = "";
            if (infos != null && !infos.isEmpty()) {
                serviceProcess = infos.get(0).process;
            }

            return serviceProcess;
        }

        public static void wakeUpServices(Context context) {
            // 两次开启的时间间隔大于半小时才真正发出开启服务的请求
            final long now = System.currentTimeMillis();
            final long lastTime = Settings.getInstance(context).getLastWakeupServicesTime();

            // A stored time of 0 or less means no earlier wake-up, so the throttle does not apply.
            // Example: a wake-up 10 minutes ago gives now - lastTime of 600000 ms, under
            // INTERVAL_HALF_HOUR (1800000 ms), so the call returns early; one 40 minutes ago lets
            // it through.
            if (lastTime > 0) {
                if (now - lastTime < AlarmManager.INTERVAL_HALF_HOUR) {
                    Logger.v(TAG, "wakeUpServices() last wakeup in one hour, skip.");
                    return;
                }
            }

            // The time is saved before the wake-up is tried, so a wake-up that starts nothing
            // still blocks another try for the next half hour.
            Settings.getInstance(context).saveLastWakeupServicesTime();

            Logger.startTrace("wakeUpServices()");
            int success = PackageUtils.wakeUpServices(context);
            // A positive count means at least one service started; zero or less is only logged as
            // an error, with nothing retried or returned.
            if (success > 0) {
                Logger.d(TAG, "wakeUpServices() good work, started=" + success);
            } else {
                Logger.e(TAG, "wakeUpServices() oops, no service started!");
            }
            Logger.stopTrace("wakeUpServices()");
        }

        /**
         * 通用命令发送方法
         *
         * @param context
         * @param command
         * @param args
         */
        public static String sendCommand(Context context, String command, Bundle args) {
            Intent intent = Helper.createCommandIntent(context, command, args);
            // Ordered broadcast limited to CONTROL_SERVICE holders. Delivery is asynchronous, and the
            // returned value is just the command name, not a result.
            context.sendOrderedBroadcast(intent, "com.talderex.artery.CONTROL_SERVICE");
            return command;
        }

        /**
         * 使用自定义参数的命令发送方法
         *
         * @param context
         * @param command
         * @param args
         */
        public static String sendCustomCommand(Context context,
                                               String command, Bundle args,
                                               int debugMode, String appKey, String appSecret, int packType) {
            // Same ordered broadcast as sendCommand, but the intent comes from createCustomIntent
            // and carries the debug mode, app key, secret and pack type given here.
            Intent intent = IntentHandler.createCustomIntent(context, "com.talderex.artery.action.COMMAND", debugMode, appKey, appSecret, packType);
            intent.putExtra("extra_command", command);

            if (args != null) {
                // Extras from args are merged after extra_command, so a bundle key named
                // extra_command would replace the command.
                intent.putExtras(args);
            }

            context.sendOrderedBroadcast(intent, "com.talderex.artery.CONTROL_SERVICE");
            return command;
        }

        static Intent createCommandIntent(Context context,
                                          String command, Bundle args) {
            Intent intent = IntentHandler.createIntent(context, "com.talderex.artery.action.COMMAND");
            intent.putExtra("extra_command", command);

            if (args != null) {
                intent.putExtras(args);
            }

            return intent;
        }
    }

    /**
     * Shared IPushClient logic: each operation builds an intent or a command bundle and passes it
     * to sendIntent or Helper.sendCommand, leaving sendIntent and delayStart to the subclasses.
     * Return values are fixed command names, so callers learn nothing about delivery.
     */
    static abstract class ClientBase implements IPushClient {
        private boolean mDelayStart;
        private Context mContext;
        private Handler mHandler;

        public ClientBase(Context context) {
            mContext = context;
            // new Handler() binds to the looper of the constructing thread, so construction needs
            // a thread with a looper, and delayed starts run on that thread.
            mHandler = new Handler();
        }

        protected void postDelay(final Runnable run, final long delayInMillis) {
            if (run == null || mHandler == null) {
                return;
            }
            Logger.v(TAG, "postDelay() delayInMillis=" + delayInMillis + "ms");
            mHandler.postDelayed(run, delayInMillis);
        }

        protected Context getContext() {
            return mContext;
        }

        @Override
        public String sendCommand(String command, Bundle bundle) {
            Logger.v(TAG, "sendCommand() " + command);
            return Helper.sendCommand(mContext, command, bundle);
        }

        @Override
        public String debugStart(final int debugMode, final String appKey, final String appSecret, final int packType) {
            // Failures while building or sending are logged, not thrown, and the START command
            // name is returned either way.
            try {
                Logger.v(TAG, "debugStart() context=" + mContext);
                Intent intent = IntentHandler.createCustomIntent(mContext, "com.talderex.artery.action.START", debugMode, appKey, appSecret, packType);
                sendIntent(intent);
            } catch (Throwable ex) {
                Logger.e(TAG, "debugStart() ex=" + ex);
            }
            return "com.talderex.artery.command.START";
        }

        @Override
        public String start(boolean debug) {
            Logger.v(TAG, "start() context=" + mContext);
            // Captured now so the runnable can log how long the intent waited before being sent.
            final long start = System.currentTimeMillis();

            final Intent intent = IntentHandler.createIntent(mContext, "com.talderex.artery.action.START");
            // debug_state travels with the intent so the service receives the debug choice
            // together with the start request.
            intent.putExtra("debug_state", debug);

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    long delay = System.currentTimeMillis() - start;
                    Logger.v(TAG, "start() send intent now, delay=" + delay + "ms");
                    sendIntent(intent);
                }
            };

            // Broadcast clients defer the send by 1000 ms on the handler; service clients send at
            // once on the calling thread. An immediate send that throws reaches the caller, since
            // start has no try/catch.
            if (delayStart()) {
                postDelay(runnable, 1000L);
            } else {
                runnable.run();
            }

            return "com.talderex.artery.command.START";
        }

        @Override
        public String stop() {
            try {
                Logger.v(TAG, "stop()");
                Intent intent = IntentHandler.createIntent(getContext(), "com.talderex.artery.action.STOP");
                sendIntent(intent);
            } catch (Throwable ex) {
                Logger.e(TAG, "stop() ex=" + ex);
            }
            return "com.talderex.artery.command.STOP";
        }

        @Override
        public String queryStatus() {
            try {
                Logger.v(TAG, "queryStatus()");
                Intent intent = IntentHandler.createIntent(mContext, "com.talderex.artery.action.QUERY");
                sendIntent(intent);
            } catch (Throwable ex) {
                Logger.e(TAG, "queryStatus() ex=" + ex);
            }
            return "com.talderex.artery.command.QUERY";
        }

        @Override
        public String setDebug(boolean enable) {
            try {
                Logger.v(TAG, "setDebug() enable=" + enable);
                Intent intent = IntentHandler.createIntent(mContext, "com.talderex.artery.action.SETTING");
                // extra_type selects the setting: 1 for the debug state here, 2 for the receiver
                // class and 3 for the no-disturb hours, each with its own extras.
                intent.putExtra("extra_type", 1);
                intent.putExtra("debug_state", enable);
                sendIntent(intent);
            } catch (Throwable ex) {
                Logger.e(TAG, "setDebug() ex=" + ex);
            }
            return "com.talderex.artery.command.SET_DEBUG_MODE";
        }

        @Override
        public String setReceiver(Class<?> clazz) {
            try {
                // A null clazz throws here and is caught below, so nothing is sent and the command
                // name is still returned.
                Logger.v(TAG, "setReceiver() receiver=" + clazz.getName());
                Intent intent = IntentHandler.createIntent(mContext, "com.talderex.artery.action.SETTING");
                intent.putExtra("extra_type", 2);
                intent.putExtra("class_name", clazz.getName());
                sendIntent(intent);
            } catch (Throwable ex) {
                Logger.e(TAG, "setReceiver() ex=" + ex);
            }
            return "com.talderex.artery.command.SET_RECEIVER";
        }

        @Override
        public String setNoDisturb(int start, int end) {
            // Both hours must lie in 0..23, and the check runs outside the try, so a bad value
            // such as 24 throws IllegalArgumentException to the caller; a start greater than end
            // is allowed.
            if (start < 0 || end < 0 || start > 23 || end > 23) {
                throw new IllegalArgumentException("start and end must between 0~23");
            }

            try {
                Logger.v(TAG, "setNoDisturb() start=" + start + " end=" + end);
                Intent intent = IntentHandler.createIntent(mContext, "com.talderex.artery.action.SETTING");
                intent.putExtra("extra_type", 3);
                intent.putExtra("extra_start", start);
                intent.putExtra("extra_end", end);
                sendIntent(intent);
            } catch (Throwable ex) {
                Logger.e(TAG, "setNoDisturb() ex=" + ex);
            }
            return "com.talderex.artery.command.SET_NO_DISTURBING";
        }

        @Override
        public String subscribeTopics(String topic) {
            try {
                Logger.v(TAG, "subscribeTopics");
                Bundle b = new Bundle();
                b.putString("topics", topic);
                // On success the name returned comes from Helper.sendCommand, which equals the
                // command passed in, so both paths return the same string.
                return sendCommand("com.talderex.artery.command.SUBSCRIBE_TOPIC", b);
            } catch (Throwable ex) {
                Logger.e(TAG, "subscribeTopics() ex=" + ex);
            }
            return "com.talderex.artery.command.SUBSCRIBE_TOPIC";
        }

        @Override
        public String unsubscribeTopics(String topic) {
            try {
                Logger.v(TAG, "unsubscribeTopics");
                Bundle b = new Bundle();
                b.putString("topics", topic);
                return sendCommand("com.talderex.artery.command.UNSUBSCRIBE_TOPIC", b);
            } catch (Throwable ex) {
                Logger.e(TAG, "unsubscribeTopics() ex=" + ex);
            }
            return "com.talderex.artery.command.UNSUBSCRIBE_TOPIC";
        }

        public String mqttReconnect() {
            try {
                Logger.v(TAG, "mqttReconnect()");
                return sendCommand("com.talderex.artery.command.MQTT_RECONNECT", null);
            } catch (Throwable ex) {
                Logger.e(TAG, "mqttReconnect() ex=" + ex);
            }
            return "com.talderex.artery.command.MQTT_RECONNECT";
        }

        public String mqttPing() {
            try {
                Logger.v(TAG, "mqttPing()");
                return sendCommand("com.talderex.artery.command.MQTT_PING", null);
            } catch (Throwable ex) {
                Logger.e(TAG, "mqttPing() ex=" + ex);
            }
            return "com.talderex.artery.command.MQTT_PING";
        }

        public String mqttConnect() {
            // Unlike mqttReconnect and mqttPing, this method and those below do not catch, so a
            // failing broadcast throws to the caller.
            Logger.v(TAG, "mqttConnect()");
            return sendCommand("com.talderex.artery.command.MQTT_CONNECT", null);
        }

        public String mqttDisconnect() {
            Logger.v(TAG, "mqttDisconnect()");
            return sendCommand("com.talderex.artery.command.MQTT_DISCONNECT", null);
        }

        public String killService() {
            Logger.v(TAG, "killService()");
            return sendCommand("com.talderex.artery.command.KILL_SERVICE", null);
        }

        public String rebootService() {
            Logger.v(TAG, "rebootService()");
            return sendCommand("com.talderex.artery.command.RESTART_SERVICE", null);
        }

        public String setMessage(String topic, String message) {
            Logger.v(TAG, "setMessage()");
            Bundle b = new Bundle();
            b.putString("mqtt_topic", topic);
            b.putString("extra_message", message);
            return sendCommand("com.talderex.artery.command.SET_MESSAGE", b);
        }

        public String dumpInfo(boolean detail) {
            Logger.v(TAG, "dumpInfo()");

            Bundle b = new Bundle();
            // extra_verbose carries the detail flag; only the command name comes back here, not
            // the dump.
            b.putBoolean("extra_verbose", detail);

            return sendCommand("com.talderex.artery.command.DUMP_INFO", b);
        }
    }

    /**
     * 基于Service的PushClient
     */
    static final class ClientServiceImpl extends ClientBase {
        public ClientServiceImpl(Context context) {
            super(context);
        }

        @Override
        public void sendIntent(Intent intent) {
            Logger.v(TAG, "sendIntent() using service");
            IntentActionService.sendIntent(getContext(), intent);
        }

        @Override
        public boolean delayStart() {
            // Returning false makes start send its intent immediately on the calling thread.
            return false;
        }
    }

    /**
     * 基于有序广播的PushClient
     */
    static final class ClientBroadcastImpl extends ClientBase {
        public ClientBroadcastImpl(Context context) {
            super(context);
        }

        @Override
        public void sendIntent(Intent intent) {
            Logger.v(TAG, "sendIntent() using broadcast");
            // Only receivers whose app holds CONTROL_SERVICE get the ordered broadcast.
            getContext().sendOrderedBroadcast(intent, "com.talderex.artery.CONTROL_SERVICE");
        }

        @Override
        public boolean delayStart() {
            // Returning true makes start post its intent 1000 ms later through the handler instead
            // of sending it at once.
            return true;
        }
    }
}
