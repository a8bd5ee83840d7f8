/*
 * Runs a long-lived Android service that keeps one MQTT connection open, hands each arriving
 * message to a processor and to remote callbacks, and accepts control through start intents,
 * command broadcasts, alarms and a bound AIDL interface. Each of these entry points ends in
 * doConnectMQTT, doDisconnectMQTT, doReconnectMQTT or doPingMQTT, which post the blocking client
 * work to one single-thread executor and use volatile busy flags to drop overlapping requests.
 * Connection outcomes update shared volatile timestamps and a status code that is persisted and
 * reported, and failures lead to AlarmManager retries with growing delays or to waiting for
 * connectivity. Subscribed topics live in a set guarded by mLock, are persisted through Settings
 * and are subscribed again after every successful connect.
 */
package com.talderex.push.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.talderex.push.DebugConfig;
import com.talderex.push.IPushService;
import com.talderex.push.IPushServiceCallback;
import com.talderex.push.ServiceConst;
import com.talderex.push.internal.DebugSender;
import com.talderex.push.internal.Globals;
import com.talderex.push.internal.IntentHandler;
import com.talderex.push.internal.Logger;
import com.talderex.push.internal.Settings;
import com.talderex.push.internal.util.NetworkUtils;
import com.talderex.push.internal.util.PackageUtils;
import com.talderex.push.mqtt.MqttConfig;
import com.talderex.push.processor.MessageProcessor;
import com.talderex.push.processor.MessageProcessorFactory;
import com.talderex.push.utils.ArteryUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.CopyOnWriteArraySet;

import org.eclipse.paho.client.mqttv3.AndroidPingSender;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class PushService extends Service implements ServiceConst {
    /**
     * The same 221 is what checkVersion compares against, what createStatusBundle reports and what
     * the binder's getVersion returns; the tag also names the wake lock in getWakeLock.
     */
    private static final String TAG = "DPush-v" + String.valueOf(221) + ":" + PushService.class
            .getSimpleName();
    /**
     * Guards the topic set, both its changes and the snapshots taken of it, and every wake lock
     * acquire or release. The binder's getTopics locks it too, so a copy never sees a half-applied
     * topic command.
     */
    private final Object mLock = new Object();

    /**
     * Wall-clock millisecond stamps in which 0 means unset. The get...Time helpers return 0
     * instead of an elapsed time while a stamp is 0.
     */
    private volatile long mCreatedTime;
    private volatile long mLastConnected;
    private volatile long mLastReceived;
    /**
     * Starts at 0, so the first doPingMQTT sees a gap far above 60 s and is never throttled.
     */
    private volatile long mLastMqttPing;
    /**
     * Holds only the latest failure text, overwritten by each catch block that sets it. It is
     * exposed through createStatusBundle's full form.
     */
    private volatile String mLastError;
    private volatile String mLastMessage;

    /**
     * Busy flags that let the do... methods refuse a new request while one is in progress.
     * Connect, disconnect and reconnect set their flag inside the executor task, while ping sets
     * its flag before posting.
     */
    private volatile boolean mDoConnecting;
    private volatile boolean mDoDisconnecting;
    private volatile boolean mDoReconnecting;
    private volatile boolean mDoMqttPing;

    private PowerManager.WakeLock mWakeLock;
    /**
     * Single-thread executor, so blocking MQTT work runs one task at a time in the order it was
     * posted. getExecutor rebuilds it whenever it is missing or shut down.
     */
    private ExecutorService mExecutor;
    private BroadcastReceiver mDeviceReceiver;
    private BroadcastReceiver mNetworkReceiver;
    private BroadcastReceiver mCommandReceiver;
    private MqttClient mMqtt;
    /**
     * The last code passed to onStatusChanged; 10 is the value isSuicide looks for.
     */
    private volatile int mServiceStatus;
    /**
     * Counts reconnect alarms scheduled since the last success and is the exponent input of
     * getReconnectInterval. It returns to 0 on a successful connect, or when a connect request
     * finds the client already connected.
     */
    private volatile int mRetryCount = 0;
    private volatile String mProcessName;
    /**
     * initService makes this a 50-entry bounded list; each entry is the number of seconds a
     * connection lasted before it was lost.
     */
    private volatile List<Long> mMqttAliveRecords;

    /**
     * A copy-on-write set, so dispatch loops iterate over a snapshot while binder threads add or
     * remove callbacks.
     */
    private Set<IPushServiceCallback> mCallbacks;
    private DebugSender mDebugSender;
    private MessageProcessor mProcessor;
    /**
     * Loaded lazily from Settings by getSavedTopics; every change to it happens under mLock.
     */
    private volatile Set<String> mTopics;

    private Context getContext() {
        return getApplicationContext();
    }

    private Application getApp() {
        return getApplication();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.v(TAG, "onCreate()");
        Globals.sServiceRunning = true;
        ServiceUtils.createLockFile(this);
        initExceptionHandler();
        // Must run before anything that logs, because every log helper dereferences mDebugSender,
        // and before anything that dispatches, because those loops iterate mCallbacks. It also
        // stamps mCreatedTime, which is the base for the alive time.
        initService();
        // Loads DebugConfig before the first writeServiceLog, so the DEBUG checks below already
        // use the loaded flag.
        initDebug();
        writeServiceLog("service created, process=" + getMyProcessName());
        registerCommandReceiver();
        registerDeviceReceiver();
        // Builds the client without connecting. The first connect attempt comes from a start
        // intent, a screen event, a command or a binder call.
        initMQTT();
        onStatusChanged(1, "onCreate()");
        Settings.getInstance(this).checkMaxSdkPackage();
    }

    /**
     * Replaces the process-wide default handler, so an uncaught exception on any thread, executor
     * workers included, ends here. The process is then killed without calling any earlier handler.
     */
    private void initExceptionHandler() {
        Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Context context = getApplicationContext();
                // killProcess below skips onDestroy, so the lock file that onDestroy would delete
                // is removed here first.
                ServiceUtils.deleteLockFile(context);
                ex.printStackTrace();
                loge("service crashed, error: " + ArteryUtils.getStackTrace(ex));
                if (DebugConfig.DEBUG) {
                    ServiceUtils.writeCrashFile(context, ex);
                }
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    private void initDebug() {
        DebugConfig.load(this);
    }

    /**
     * Writes a one-line snapshot only in debug builds: connection flag, status code, service alive
     * time, connected time, battery and network type, all through Logger.fd.
     */
    private void writeServiceStatus() {
        if (DebugConfig.DEBUG) {
            boolean connected = isMqttConnected();
            int status = getServiceStatusCode();
            String alive = ArteryUtils.getReadableTime(getServiceAliveTime());
            String conn = ArteryUtils.getReadableTime(getMqttConnectedTime());
            String bat = ArteryUtils.getBatteryStatus(this);
            String net = NetworkUtils.getNetworkTypeName(this);
            String status1 = "[ connected=" + connected + " status=" + status + " alive=" +
                    alive + " conn=" + conn + " bat=" + bat + " net=" + net + "]";
            Logger.fd(TAG, status1);
        }
    }

    /**
     * Always logs through logd. In debug builds it also appends the current connected duration,
     * for example " ( conn=...)", and writes the result through Logger.fd.
     */
    private void writeServiceLog(String msg) {
        logd("" + msg);
        if (DebugConfig.DEBUG) {
            String conn = ArteryUtils.getReadableTime(getMqttConnectedTime());
            msg = msg + " ( conn=" + conn + ")";
            Logger.fd(TAG, msg);
        }
    }

    private void initService() {
        mCreatedTime = System.currentTimeMillis();
        mCallbacks = new CopyOnWriteArraySet<IPushServiceCallback>();
        mMqttAliveRecords = new BoundedLinkedList<Long>(50);
        mDebugSender = DebugSender.get(this);
        mProcessor = MessageProcessorFactory.newProcessor(this);
    }

    /**
     * Idempotent: it builds the client only once. The ping sender gets the MQTT_PING
     * PendingIntent, so keepalive alarms come back as service intents that handleIntent routes to
     * handleMqttPing.
     */
    private MqttClient initMQTT() {
        if (mMqtt == null) {
            if (DebugConfig.DEBUG) {
                logv("initMQTT() new MqttProxy instance");
            }
            AndroidPingSender pingSender = new AndroidPingSender(this, getMqttPingPi());
            // The callback holds this service only weakly and forwards connection loss and message
            // arrival to it.
            MqttConnectionCallback callback = new MqttConnectionCallback(this);
            if (DebugConfig.DEBUG) {
                pingSender.setCallback(new AndroidPingSender.PingCallback() {
                    @Override
                    public void onSchedule(long next) {
                        logi("PingSender, next mqtt ping schedule at " + ArteryUtils.formatDate
                                (next));
                    }

                    @Override
                    public void onCancel() {
                        logv("PingSender, next mqtt ping cancelled.");
                    }
                });
            }
            // The device info built from the stored device id goes into the MQTT configuration,
            // together with the broker URI, the ping sender and the callback.
            String deviceInfo = ServiceUtils.getCurrentDeviceInfo(this, getMyDeviceId());
            MqttConfig config = new MqttConfig(MqttConfig.getBrokerURI(), 290, deviceInfo,
                    pingSender, callback);
            mMqtt = new MqttClient(this, config);
        }
        return mMqtt;
    }

    /**
     * Builds the client lazily if a caller arrives before onCreate has reached initMQTT. mMqtt is
     * not set back to null anywhere here.
     */
    private MqttClient getMqtt() {
        if (mMqtt == null) {
            initMQTT();
        }
        return mMqtt;
    }

    /**
     * The unregister helpers log and swallow any failure from unregisterReceiver, then always null
     * the field, so a later register call builds a new receiver.
     */
    private void unRegisterCommandReceiver() {
        if (mCommandReceiver != null) {
            logv("unRegisterCommandReceiver()");
            try {
                unregisterReceiver(mCommandReceiver);
            } catch (Throwable tr) {
                loge("unRegisterCommandReceiver() error:" + tr);
            }
            mCommandReceiver = null;
        }
    }

    /**
     * Registered with a permission, so only senders holding it can deliver commands.
     * abortBroadcast only has an effect on ordered broadcasts, where it keeps lower-priority
     * receivers from getting the command.
     */
    private void registerCommandReceiver() {
        if (mCommandReceiver == null) {
            mCommandReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (DebugConfig.DEBUG) {
                        String pkg = intent.getStringExtra("package_name");
                        int version = intent.getIntExtra("service_version", 0);
                        logv("CommandReceiver.onReceive() command from " + pkg + "-v" + version);
                    }
                    if ("com.talderex.artery.action.COMMAND".equals(intent.getAction())) {
                        handleCommand(intent);
                        abortBroadcast();
                    }
                }
            };
            logv("registerCommandReceiver()");
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.talderex.artery.action.COMMAND");
            registerReceiver(mCommandReceiver, filter, "com.talderex.artery.RECEIVE_MESSAGE", null);
        }
    }

    private void unRegisterNetworkReceiver() {
        if (mNetworkReceiver != null) {
            logv("unRegisterNetworkReceiver()");
            try {
                unregisterReceiver(mNetworkReceiver);
            } catch (Throwable tr) {
                loge("unRegisterNetworkReceiver() error:" + tr);
            }
            mNetworkReceiver = null;
        }
    }

    /**
     * A one-shot receiver that exists only while the service waits for connectivity. On the first
     * broadcast that finds the network connected it unregisters itself and reruns the reconnect
     * strategy; broadcasts that find no connection leave it registered. msg is used only for
     * logging and the status reason.
     */
    private void registerNetworkReceiver(String msg) {
        if (mNetworkReceiver == null) {
            logd("registerNetworkReceiver() on " + msg);
            mNetworkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (DebugConfig.DEBUG) {
                        logd("NetworkReceiver.onReceive() network changed, type=" +
                                NetworkUtils.getNetworkTypeName(getApp()));
                    }
                    boolean connected = NetworkUtils.isConnected(getApp());
                    if (connected) {
                        unRegisterNetworkReceiver();
                        handleNetworkChanged();
                    }
                }
            };
            // The status is changed to 9 before registering, so observers see the waiting state
            // even if a broadcast arrives at once.
            onStatusChanged(9, "register network receiver, " + msg);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mNetworkReceiver, filter);
        }
    }

    private void unRegisterDeviceReceiver() {
        if (mDeviceReceiver != null) {
            logv("unRegisterDeviceReceiver()");
            try {
                unregisterReceiver(mDeviceReceiver);
            } catch (Throwable tr) {
                loge("unRegisterDeviceReceiver() error:" + tr);
            }
            mDeviceReceiver = null;
        }
    }

    /**
     * Screen on and screen off both call checkMqttPing. That either pings, limited to once per 60
     * s in doPingMQTT, or starts a connect when the client is down.
     */
    private void registerDeviceReceiver() {
        if (mDeviceReceiver == null) {
            logd("registerDeviceReceiver()");
            mDeviceReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (DebugConfig.DEBUG) {
                        logv("Device.onReceive() device event action=" + action);
                    }
                    checkMqttPing();
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(mDeviceReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service restarted by the system gets a null intent. It is treated as a start
        // with no requesting package, so no command result is sent.
        if (intent == null) {
            logd("onStartCommand() intent is null");
            handleActionStart(null);
            return START_STICKY;
        }
        if (DebugConfig.DEBUG) {
            intent.getStringExtra("package_name");
            intent.getIntExtra("service_version", 0);
        }
        return checkVersion(intent);
    }

    /**
     * Stops this instance when the sender carries a higher service_version and disables the push
     * service component. It then returns START_NOT_STICKY so the system does not restart it.
     * Example: an extra of 230 is above 221 and stops the service; a missing extra reads as 0 and
     * is handled normally.
     */
    private int checkVersion(Intent intent) {
        int myVersion = 221;
        int version = intent.getIntExtra("service_version", 0);
        if (myVersion < version) {
            logw("current service version is lower, stop self");
            suicide("current service version is lower");
            PackageUtils.disablePushService(this);
            return START_NOT_STICKY;
        }
        handleIntent(intent);
        return START_STICKY;
    }

    /**
     * Routes by action; actions that match none of the branches are ignored. The MQTT_PING alarm
     * from the ping sender and the hourly MQTT_RECONNECT alarm both come back through here.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if ("com.talderex.artery.action.START".equals(action)) {
            handleActionStart(intent);
        } else if ("com.talderex.artery.action.QUERY".equals(action)) {
            handleQueryStatus(intent);
        } else if ("com.talderex.artery.action.MQTT_PING".equals(action)) {
            handleMqttPing(intent);
        } else if ("com.talderex.artery.action.MQTT_RECONNECT".equals(action)) {
            handleMqttReconnect(intent);
        } else if ("com.talderex.artery.action.COMMAND".equals(action)) {
            handleCommand(intent);
        } else if ("com.talderex.artery.action.SETTING".equals(action)) {
            intent.getIntExtra("extra_type", 0);
        }
    }

    /**
     * The command comes from extra_command and the requesting package from package_name. Both go
     * into a ServiceCommand so the result can be reported to that package and to callbacks.
     * MQTT_PING, DUMP_INFO and SET_MESSAGE report no result, and unknown commands are only logged
     * in debug.
     */
    private void handleCommand(Intent intent) {
        String command = intent.getStringExtra("extra_command");
        String target = intent.getStringExtra("package_name");
        ServiceCommand sc = new ServiceCommand(command, target);
        if ("com.talderex.artery.command.SUBSCRIBE_TOPIC".equals(command)) {
            handleSubscribeTopics(intent, sc);
        } else if ("com.talderex.artery.command.UNSUBSCRIBE_TOPIC".equals(command)) {
            handleUnSubscribeTopics(intent, sc);
        } else if ("com.talderex.artery.command.MQTT_PING".equals(command)) {
            handleMqttPing(intent);
        } else if ("com.talderex.artery.command.MQTT_RECONNECT".equals(command)) {
            handleMqttReconnect(intent);
        } else if ("com.talderex.artery.command.RESTART_SERVICE".equals(command)) {
            handleRestartService(sc);
        } else if ("com.talderex.artery.command.KILL_SERVICE".equals(command)) {
            handleKillService(sc);
        } else if ("com.talderex.artery.command.MQTT_CONNECT".equals(command)) {
            doConnectMQTT(sc);
        } else if ("com.talderex.artery.command.MQTT_DISCONNECT".equals(command)) {
            doDisconnectMQTT(sc);
        } else if ("com.talderex.artery.command.DUMP_INFO".equals(command)) {
            boolean verbose = intent.getBooleanExtra("extra_verbose", false);
            dumpInfo(verbose);
        } else if ("com.talderex.artery.command.SET_MESSAGE".equals(command)) {
            // Injects text as if the broker had sent it, through the same processing and callback
            // path as a real message.
            handleSetMessage(intent.getStringExtra("mqtt_topic"), intent.getStringExtra("extra_message"));
        } else {
            if (DebugConfig.DEBUG) {
                logw("handleCommand() unknown command=" + sc);
            }
        }
    }

    /**
     * suicide only asks for a stop through stopSelf, and onDestroy runs later. So the result below
     * still reaches callbacks before resetData clears them.
     */
    private void handleKillService(ServiceCommand command) {
        logv("handleKillService()");
        suicide("kill service");
        dispatchCommandResult(command, true, "ok");
    }

    /**
     * Splits the comma list, for example "news,sports" into two topics; String.split drops
     * trailing empty pieces. An empty or missing extra returns without sending any result.
     */
    private void handleUnSubscribeTopics(Intent intent, ServiceCommand command) {
        String topics = intent.getStringExtra("topics");
        logv("handleUnSubscribeTopics() topics=" + topics);
        if (TextUtils.isEmpty(topics)) {
            return;
        }
        String[] values = topics.split(",");
        doUnSubscribeTopics(values, command);
    }

    /**
     * The saved set is changed and persisted before the broker call. So even if the broker
     * unsubscribe fails, the topics are not subscribed again after the next connect.
     */
    private void doUnSubscribeTopics(final String[] topics, final ServiceCommand command) {
        logv("doSubscribeTopics() topics=" + Arrays.toString(topics));
        if (topics == null || topics.length == 0) {
            dispatchCommandResult(command, false, "topics is empty, ignore");
            return;
        }
        synchronized (mLock) {
            for (String topic : topics) {
                getSavedTopics().remove(topic);
            }
            Settings.getInstance(this).saveTopics(getSavedTopics());
        }
        // The broker call is queued on the executor, so it runs after any connect task posted
        // earlier.
        execute(new Runnable() {
            @Override
            public void run() {
                unsubscribe(topics, command);
            }
        });
    }


    private void handleSubscribeTopics(Intent intent, ServiceCommand command) {
        String topics = intent.getStringExtra("topics");
        logv("handleSubscribeTopics() topics=" + topics);
        if (TextUtils.isEmpty(topics)) {
            return;
        }
        String[] values = topics.split(",");
        doSubscribeTopics(values, command);
    }

    /**
     * Topics are saved and persisted before the broker call. If the subscribe fails or the client
     * is down, subscribeSavedTopics picks them up again after the next successful connect.
     */
    private void doSubscribeTopics(final String[] topics, final ServiceCommand command) {
        logv("doSubscribeTopics() topics=" + Arrays.toString(topics));
        if (topics == null || topics.length == 0) {
            dispatchCommandResult(command, false, "topics is empty, ignore");
            return;
        }
        synchronized (mLock) {
            for (String topic : topics) {
                getSavedTopics().add(topic);
            }
            Settings.getInstance(this).saveTopics(getSavedTopics());
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                subscribe(topics, command);
            }
        };
        // Posted to the same single-thread executor, so it runs only after earlier connect or
        // reconnect tasks finish.
        getExecutor().execute(r);
    }

    private void doSubscribeSavedTopics() {
        logd("doSubscribeSavedTopics() isConnected=" + isMqttConnected());
        execute(new Runnable() {
            @Override
            public void run() {
                subscribeSavedTopics();
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        logv("onBind() intent=" + ArteryUtils.dumpIntent(intent, true));
        // Every client gets the same stub instance.
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        logv("onUnbind() intent=" + ArteryUtils.dumpIntent(intent, true));
        return super.onUnbind(intent);
    }

    /**
     * The disconnect is posted before destroyExecutors. shutdown lets tasks that are already
     * queued finish, so the disconnect still runs. Only the START reconnect alarm is cancelled
     * here; the service-start alarm set by a restart command survives.
     */
    @Override
    public void onDestroy() {
        ServiceUtils.deleteLockFile(this);
        doDisconnectMQTT(null);
        destroyExecutors();
        cancelScheduleReconnect("onDestroy");
        unRegisterCommandReceiver();
        unRegisterNetworkReceiver();
        unRegisterDeviceReceiver();
        // After suicide the status is already 10, so the broadcast is sent explicitly. Otherwise
        // onStatusChanged records 11, and it broadcasts only in debug builds.
        if (!isSuicide()) {
            onStatusChanged(11, "(unknown reason)");
        } else {
            dispatchStatusChanged(false);
        }
        writeServiceLog("service destroyed for (unknown reason)");
        Logger.v(TAG, "onDestroy()");
        Globals.sServiceRunning = false;
        Globals.sServerConnected = false;
        super.onDestroy();
        // Runs last, so the status dispatches above still reach the registered callbacks before
        // the set is cleared.
        resetData();
    }

    private void resetData() {
        mRetryCount = 0;
        mCreatedTime = 0L;
        mLastReceived = 0L;
        mLastConnected = 0L;
        mLastMessage = null;
        mLastError = null;
        mCallbacks.clear();
    }

    /**
     * Runs on the executor thread from connectMQTT. The log reads mLastConnected before it is
     * overwritten, so it shows the previous connect time, or the zero stamp on a first connect. It
     * clears the retry state and any pending start or reconnect alarms, then arms the hourly
     * reconnect alarm.
     */
    private void onMqttConnectionSuccess() {
        writeServiceLog("mqtt connected, last at " + ArteryUtils.formatDate(mLastConnected) +
                " clientId:=" + getMyClientId());
        mLastReceived = mLastConnected = System.currentTimeMillis();
        Globals.sServerConnected = true;
        onStatusChanged(2, "mqtt connected");
        resetRetryCount();
        unRegisterNetworkReceiver();
        cancelScheduleServiceStart("onMqttConnectionSuccess");
        cancelScheduleReconnect("onMqttConnectionSuccess");
        scheduleMqttReconnect();
    }

    /**
     * cause is null when no client id could be obtained or when connect returned without
     * connecting. Both stamps are cleared so the elapsed-time helpers report 0, then a retry is
     * scheduled or the service waits for network.
     */
    private void onMqttConnectionFailed(Throwable cause) {
        if (DebugConfig.DEBUG) {
            String err = "mqtt connect failed, error=" + String.valueOf(cause);
            writeServiceLog(err + " clientId=" + getMyClientId());
        }
        onStatusChanged(5, "mqtt connect failed");
        mLastConnected = 0L;
        mLastReceived = 0L;
        Globals.sServerConnected = false;
        checkScheduleReconnect("onMqttConnectionFailed");
    }

    /**
     * Called from the MQTT client's callback thread through MqttConnectionCallback. The connected
     * duration is stored in whole seconds: a connection lost 125,400 ms after mLastConnected
     * records 125. A zero stamp records 0.
     */
    private void onMqttConnectionLost(Throwable cause) {
        long connectedTime = (mLastConnected > 0L) ? (System.currentTimeMillis() - mLastConnected) : 0L;
        mMqttAliveRecords.add(connectedTime / 1000L);
        mLastConnected = 0L;
        mLastReceived = 0L;
        mLastError = "onMqttConnectionLost() error:" + cause;
        Globals.sServerConnected = false;
        if (DebugConfig.DEBUG) {
            cause.printStackTrace();
            logw("onMqttConnectionLost() connected: " +
                    ArteryUtils.getReadableTime(connectedTime));
            logv("onMqttConnectionLost() alives:" + mMqttAliveRecords);
            String err = "mqtt connection lost, error=" + cause.getMessage();
            writeServiceLog(err + " clientId=" + getMyClientId());
        }
        onStatusChanged(4, "mqtt lost");
        // Cancels the hourly reconnect alarm and picks a retry based on the current network type.
        handleConnectionLost();
    }

    /**
     * Also reached from handleSetMessage. The payload is decoded as UTF-8 before the try block.
     * While the processor and then the callbacks run, a 1 s wake lock keeps the CPU awake, and
     * errors are logged so they do not escape to the caller's thread. The lock is released in
     * finally.
     */
    private void onMqttMessageReceived(String topic, MqttMessage message) {
        if (DebugConfig.DEBUG) {
            logv("onMqttMessageReceived() raw=" + message);
        }
        String msg = new String(message.getPayload(), CHARSET_UTF8);
        try {
            mLastReceived = System.currentTimeMillis();
            mLastMessage = msg;
            acquireWakeLock(1000L, "onMqttMessageReceived");
            this.mProcessor.process(topic, message);
            dispatchMessageReceived(topic, msg);
        } catch (Throwable tr) {
            loge("onMqttMessageReceived() error:" + tr);
        } finally {
            releaseWakeLock("onMqttMessageReceived");
        }
    }

    /**
     * The code is stored in the field, in Globals and in Settings. The broadcast and callback
     * dispatch here happen only in debug builds; other paths call dispatchStatusChanged directly
     * when they need it regardless of the build.
     */
    private void onStatusChanged(int newStatus, String reason) {
        mServiceStatus = newStatus;
        Globals.sServiceStatus = newStatus;
        Settings.getInstance(this).saveServiceStatus(newStatus);
        logd("onStatusChanged() status is " + getServiceStatusMessage() + " action: " + reason);
        writeServiceStatus();
        if (DebugConfig.DEBUG) {
            dispatchStatusChanged(true);
        }
    }

    /**
     * Also refreshes Globals.sServerConnected on every call, so each read corrects the global
     * flag.
     */
    private boolean isMqttConnected() {
        boolean connected = (mMqtt != null && mMqtt.isConnected());
        Globals.sServerConnected = connected;
        return connected;
    }

    private int getServiceStatusCode() {
        return mServiceStatus;
    }

    /**
     * True from suicide until another onStatusChanged overwrites the code. disconnectMQTT checks
     * it so that stopping keeps the 10.
     */
    private boolean isSuicide() {
        return (getServiceStatusCode() == 10);
    }

    /**
     * Returns 4 when no client exists yet; otherwise the client's own connection state code.
     */
    private int getMqttStatusCode() {
        if (mMqtt != null) {
            return mMqtt.getConnState();
        }
        return 4;
    }

    private String getServiceStatusMessage() {
        int status = getServiceStatusCode();
        return ArteryUtils.getMessageByServiceStatus(status);
    }

    private String getMqttStateMessage() {
        int status = getMqtt().getConnState();
        return ArteryUtils.getMessageByMqttStatus(status);
    }

    /**
     * Status 10 is set before stopSelf, so onDestroy's isSuicide check sees it and disconnectMQTT
     * leaves it unchanged.
     */
    private void suicide(String reason) {
        writeServiceLog("suicide, stop service for  " + reason);
        onStatusChanged(10, "suicide");
        stopSelf();
    }

    /**
     * Any failure to post, such as a rejected task, is logged and swallowed, so the task is
     * silently dropped.
     */
    private void execute(Runnable run) {
        try {
            getExecutor().execute(run);
        } catch (Throwable tr) {
            loge("execute() ex=" + tr);
        }
    }

    /**
     * A new single-thread executor replaces one that is missing, shut down or terminated. So work
     * posted after onDestroy's shutdown still gets a thread.
     */
    private ExecutorService getExecutor() {
        if (mExecutor == null || mExecutor.isShutdown() || mExecutor.isTerminated()) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
        return mExecutor;
    }

    /**
     * shutdown does not interrupt the running task or discard queued ones; it only refuses new
     * tasks.
     */
    private void destroyExecutors() {
        if (mExecutor != null) {
            mExecutor.shutdown();
            mExecutor = null;
        }
    }

    /**
     * The 30 s start alarm uses the broadcast PendingIntent from getServiceStartPi, which
     * onDestroy does not cancel. So it still fires after this instance has stopped.
     */
    private void handleRestartService(ServiceCommand command) {
        logv("handleRestartService() ");
        suicide("force restart service");
        dispatchCommandResult(command, true, "will start service 30s later.");
        scheduleServiceStart(30000);
    }

    private void handleSetMessage(String topic, String message) {
        MqttMessage mm = new MqttMessage(message.getBytes(CHARSET_UTF8));
        onMqttMessageReceived(topic, mm);
    }

    /**
     * EXTRA_ALARM_COUNT is filled in by AlarmManager when the intent comes from an alarm. From the
     * hourly alarm there is no package_name, so the result reaches callbacks but not a broadcast,
     * because broadcastCommandResult needs a target.
     */
    private void handleMqttReconnect(Intent intent) {
        if (DebugConfig.DEBUG) {
            int count = intent.getIntExtra(Intent.EXTRA_ALARM_COUNT, 0);
            writeServiceLog("mqtt reconnect, alarm count=" + count);
        }
        String pkg = intent.getStringExtra("package_name");
        ServiceCommand sc = new ServiceCommand("com.talderex.artery.command.MQTT_RECONNECT", pkg);
        doReconnectMQTT(sc);
    }

    private void forceMqttReconnect() {
        doReconnectMQTT(null);
    }

    /**
     * When the client is down, the reconnect becomes a plain connect with a null command, so the
     * caller's command gets no result in that case.
     */
    private void doReconnectMQTT(final ServiceCommand command) {
        if (mDoReconnecting) {
            logi("doReconnectMQTT() task is running, ignore.");
            dispatchCommandResult(command, false, "reconnect task is running, ignore");
            return;
        }
        if (isMqttConnected()) {
            execute(new Runnable() {
                @Override
                public void run() {
                    mDoReconnecting = true;
                    long ts = SystemClock.elapsedRealtime();
                    reconnectMQTT(command);
                    long elapsed = SystemClock.elapsedRealtime() - ts;
                    logd("doReconnectMQTT() using " + elapsed +
                            " ms");
                    mDoReconnecting = false;
                }
            });
        } else {
            logi("doReconnectMQTT() not connected, start connect.");
            doConnectMQTT(null);
        }
    }

    /**
     * The intent is ignored; pings from alarms, commands and start intents all behave the same
     * way.
     */
    private void handleMqttPing(Intent intent) {
        checkMqttPing();
    }

    private void checkMqttPing() {
        if (isMqttConnected()) {
            logi("checkMqttPing() connected, send ping.");
            doPingMQTT();
        } else {
            logi("checkMqttPing() not connected, start connect.");
            doConnectMQTT(null);
        }
    }

    /**
     * Allows at most one ping per 60 s. For example, with the last ping at 10:00:00 a call at
     * 10:00:45 gives a gap of 45,000 ms and is skipped, while a call at 10:01:05 proceeds. The
     * stamp moves forward before the ping runs, so a failed ping still blocks retries for 60 s.
     */
    private void doPingMQTT() {
        if (mDoMqttPing) {
            logv("doPingMQTT() ping task running, ignore");
            return;
        }
        long now = System.currentTimeMillis();
        long gap = now - mLastMqttPing;
        writeServiceLog("mqtt ping, last at " + (gap / 1000L) + "s ago.");
        if (gap < 60000L) {
            logw("doPingMQTT() last ping at " + (gap / 1000L) + "s ago, ignore");
            return;
        }
        mLastMqttPing = now;
        final Runnable ping = new Runnable() {
            @Override
            public void run() {
                long ts = SystemClock.elapsedRealtime();
                checkPingMQTT();
                long elapsed = SystemClock.elapsedRealtime() - ts;
                logd("mqtt ping using " + elapsed + " ms");
                mDoMqttPing = false;
            }
        };
        // Set before posting, unlike the other busy flags. A second call made before the task
        // starts therefore already sees it.
        mDoMqttPing = true;
        execute(ping);
    }

    /**
     * Returns true whenever ping did not throw; the pong value is only logged. A failure records
     * mLastError and logs in debug, and does not start a reconnect here. doPingMQTT ignores the
     * returned value.
     */
    private boolean checkPingMQTT() {
        String readableTime = ArteryUtils.getReadableTime(getMqttConnectedTime());
        logd("checkPingMQTT() connected time:" + readableTime);
        try {
            logv("checkPingMQTT() start");
            boolean pong = getMqtt().ping();
            logv("checkPingMQTT() end, ret=" + pong);
            return true;
        } catch (Throwable tr) {
            mLastError = "checkPingMQTT() error:" + tr;
            if (DebugConfig.DEBUG) {
                Throwable cause = tr.getCause();
                writeServiceLog("mqtt ping, error=" + ((cause != null) ? cause : tr).getMessage());
            }
            return false;
        }
    }

    /**
     * When both package_name and version_name are present, the package's version is saved if it
     * differs from the stored one. The START command carries the package so the connect result is
     * reported back to it.
     */
    private void handleActionStart(Intent intent) {
        ServiceCommand sc = null;
        if (intent != null) {
            Settings settings = Settings.getInstance(this);
            String pkg = intent.getStringExtra("package_name");
            String ver = intent.getStringExtra("version_name");
            logv("handleActionStart() from package:" + pkg + "-v" + ver);
            if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(ver)) {
                if (!ver.equals(settings.getAppPackage(pkg))) {
                    settings.saveAppPackage(pkg, ver);
                }
            }
            sc = new ServiceCommand("com.talderex.artery.command.START", pkg);
        } else {
            logv("handleActionStart() from null intent");
        }
        checkActionStart(intent, sc);
    }

    /**
     * A connected client is pinged (subject to the 60 s limit), and that branch sends no command
     * result. Otherwise the connect is started with the command.
     */
    private void checkActionStart(Intent intent, ServiceCommand command) {
        if (isMqttConnected()) {
            handleMqttPing(intent);
        } else {
            doConnectMQTT(command);
        }
    }

    /**
     * Posted even when the client is not connected. disconnectMQTT then still reports success and
     * sets status 3.
     */
    private void doDisconnectMQTT(final ServiceCommand command) {
        if (mDoDisconnecting) {
            logi("doDisconnectMQTT() task is running, ignore.");
            dispatchCommandResult(command, false, "disconnect task is running, ignore");
            return;
        }
        logv("doDisconnectMQTT() is connected=" + isMqttConnected());
        execute(new Runnable() {
            @Override
            public void run() {
                mDoDisconnecting = true;
                long ts = SystemClock.elapsedRealtime();
                disconnectMQTT(command);
                long elapsed = SystemClock.elapsedRealtime() - ts;
                logd("doDisconnectMQTT() using " + elapsed + " ms");
                mDoDisconnecting = false;
            }
        });
    }

    /**
     * When the client is already connected, the retry count and any network wait are cleared and
     * success is reported at once. Otherwise a 10 s wake lock is taken on the calling thread
     * before posting, so the device stays awake until the worker starts; the task releases it when
     * done.
     */
    private void doConnectMQTT(final ServiceCommand command) {
        if (mDoConnecting) {
            logi("doConnectMQTT() task is running, ignore.");
            dispatchCommandResult(command, false, "connect task is running, ignore");
            return;
        }
        if (isMqttConnected()) {
            resetRetryCount();
            unRegisterNetworkReceiver();
            logi("doConnectMQTT() is connected, ignore.");
            dispatchCommandResult(command, true, "is connected, ignore");
            return;
        }
        if (DebugConfig.DEBUG) {
            String network = NetworkUtils.getNetworkTypeName(this);
            logv("doConnectMQTT() network type is " + network);
        }
        Runnable connect = new Runnable() {
            @Override
            public void run() {
                mDoConnecting = true;
                long ts = SystemClock.elapsedRealtime();
                // May do network I/O to fetch a client id. That is one reason this work runs on
                // the executor and not on the calling thread.
                String clientId = getOrRequestClientId();
                if (!TextUtils.isEmpty(clientId)) {
                    Settings.getInstance(getContext()).saveClientId(clientId);
                    connectMQTT(clientId, command);
                } else {
                    logw("doConnectMQTT() can not get clientId.");
                    onMqttConnectionFailed(null);
                    dispatchCommandResult(command, false, "can not get clientId");
                }
                long elapsed = SystemClock.elapsedRealtime() - ts;
                logd("doConnectMQTT() using " + elapsed + " ms");
                mDoConnecting = false;
                releaseWakeLock("connectMQTT");
                // Saved topics are subscribed on the same worker thread right after a successful
                // connect, before any queued task runs.
                if (isMqttConnected()) {
                    subscribeSavedTopics();
                }
            }
        };
        acquireWakeLock(10000L, "connectMQTT");
        execute(connect);
    }

    /**
     * Status 7 is set before connecting. Success is judged by isConnected after the call, not by
     * the absence of an exception. So a connect that throws but leaves the client connected still
     * counts as success and reaches onMqttConnectionSuccess.
     */
    private boolean connectMQTT(String clientId, ServiceCommand command) {
        logv("connectMQTT() clientId=" + clientId);
        onStatusChanged(7, "start connect mqtt");
        MqttClient client = getMqtt();
        boolean connected = false;
        try {
            logv("connectMQTT() start, connected=" + client.isConnected());
            client.connect(clientId);
            if (client.isConnected()) {
                onMqttConnectionSuccess();
                dispatchCommandResult(command, true, "connect successful");
                connected = true;
            } else {
                onMqttConnectionFailed(null);
                dispatchCommandResult(command, false, "connect failed");
            }
            logv("connectMQTT() end, connected=" + client.isConnected());
        } catch (Throwable tr) {
            mLastError = "connectMQTT() error:" + tr;
            loge("connectMQTT() error:" + tr);
            if (client.isConnected()) {
                onMqttConnectionSuccess();
                connected = true;
                dispatchCommandResult(command, true, "connect successful with error");
            } else {
                onMqttConnectionFailed(tr);
                dispatchCommandResult(command, false, "connect error:" + tr);
            }
        } finally {
            mDoConnecting = false;
        }
        return connected;
    }

    /**
     * A stored client id is reused. Otherwise one is requested with the device id after setting
     * status 6. Any exception is logged and leaves the result null, and the caller then treats the
     * connect as failed.
     */
    private String getOrRequestClientId() {
        String clientId = getMyClientId();
        if (TextUtils.isEmpty(clientId)) {
            onStatusChanged(6, "request client id from server");
            try {
                clientId = ServiceUtils.getClientId(this, getMyDeviceId());
                logv("getOrRequestClientId() result=" + clientId);
            } catch (IOException e) {
                mLastError = "connectMQTT() error:" + e;
                loge("getOrRequestClientId() io exception, error:" + e);
            } catch (Throwable tr) {
                if (DebugConfig.DEBUG) {
                    tr.printStackTrace();
                }
                mLastError = "connectMQTT() error:" + tr;
                loge("getOrRequestClientId() unknown error, error:" + tr);
            }
        } else {
            logi("getOrRequestClientId() have client id, ignore");
        }
        logv("getOrRequestClientId() clientId=" + clientId);
        return clientId;
    }

    /**
     * The disconnect carries a null command, so only the connect reports to the caller. It reuses
     * the stored client id and never requests a new one. Status moves to 3 (unless suicide) and
     * then to 7.
     */
    private void reconnectMQTT(ServiceCommand command) {
        logv("reconnectMQTT() isConnected=" + isMqttConnected() + ", disconnecting...");
        disconnectMQTT(null);
        logv("reconnectMQTT() isConnected=" + isMqttConnected() + ", connecting...");
        connectMQTT(getMyClientId(), command);
        logv("reconnectMQTT() isConnected=" + isMqttConnected() + ", done");
    }

    private String getMyClientId() {
        return Settings.getInstance(this).getClientId();
    }

    /**
     * Returns an empty string in place of null, so status bundles and binder callers always get a
     * value.
     */
    private String getLastMessageRaw() {
        return (mLastMessage == null) ? "" : mLastMessage;
    }

    /**
     * The three elapsed helpers share one pattern: for example, a stamp set 5,000 ms ago yields
     * 5000, and an unset stamp yields 0.
     */
    private long getServiceAliveTime() {
        return (mCreatedTime > 0L) ? (System.currentTimeMillis() - mCreatedTime) : 0L;
    }

    private long getMqttConnectedTime() {
        return (mLastConnected > 0L) ? (System.currentTimeMillis() - mLastConnected) : 0L;
    }

    private long getMqttActiveTime() {
        return (mLastReceived > 0L) ? (System.currentTimeMillis() - mLastReceived) : 0L;
    }

    private String getLastException() {
        return this.mLastError;
    }

    /**
     * Builds the full status bundle plus process and build extras and, when full is true, merges
     * the client's own dump. The result is logged and returned. The binder's getDebug hands it
     * back to the caller; the DUMP_INFO command only logs it.
     */
    private Bundle dumpInfo(boolean full) {
        Bundle data = createStatusBundle(true);
        fillExtrasInfo(data);
        if (full) {
            Bundle mqtt = getMqtt().dump();
            data.putAll(mqtt);
        }
        logi(ArteryUtils.toString(data));
        return data;
    }

    private void fillExtrasInfo(Bundle data) {
        if (data != null) {
            data.putString("processes_push", String.valueOf(PackageUtils
                    .getRunningPushProcesses(this)));
            data.putString("os_build", ArteryUtils.getBuildInfo(true));
        }
    }

    /**
     * Looked up once and cached in the volatile field for later calls.
     */
    private String getMyProcessName() {
        if (mProcessName == null) {
            mProcessName = PackageUtils.getCurrentServiceProcessName(this);
        }
        return mProcessName;
    }

    /**
     * Reports success even when the client was not connected. Status 3 is skipped after suicide,
     * so the 10 that onDestroy checks is kept.
     */
    private boolean disconnectMQTT(ServiceCommand command) {
        logv("disconnectMQTT() client id=" + getMyClientId());
        try {
            if (getMqtt() != null) {
                getMqtt().disconnect();
            }
            logd("disconnectMQTT() mqtt status: " + getMqttStatusCode());
            if (!isSuicide()) {
                onStatusChanged(3, "manual disconnect");
            }
            dispatchCommandResult(command, true, "ok");
            return true;
        } catch (Throwable tr) {
            mLastError = "disconnectMQTT() error:" + tr;
            dispatchCommandResult(command, false, "error:" + tr);
            loge("disconnectMQTT() error:" + tr + " is connected:" + isMqttConnected());
            return false;
        }
    }

    // 30s doubled on every retry, capped at 32 times the base delay
    private int getReconnectInterval() {
        // With the retry count at 0 this gives 30,000 ms; at 2, 120,000 ms; at 6 or more, min caps
        // the shift at 5, giving 960,000 ms (16 min).
        return 30000 * (1 << Math.min(this.mRetryCount, 5));
    }

    /**
     * With a network, a one-shot backoff alarm is set. Without one, the service waits for the
     * connectivity receiver, which reruns the strategy once connected. The retry count grows only
     * in the alarm branch.
     */
    private void checkScheduleReconnect(String msg) {
        logv("checkScheduleReconnect() for:" + msg);
        if (NetworkUtils.isConnected(this)) {
            scheduleReconnect(getReconnectInterval());
        } else {
            registerNetworkReceiver("check schedule reconnect");
        }
    }

    /**
     * A null command, as from subscribeSavedTopics, means no result is reported. Any failure is
     * caught, logged and reported as a failure result.
     */
    private boolean subscribe(String[] args, ServiceCommand command) {
        if (args == null || args.length == 0) {
            return false;
        }
        logv("subscribe() topics=" + Arrays.toString(args));
        try {
            logv("subscribe() ret=" + getMqtt().subscribe(args));
            dispatchCommandResult(command, true, "ok, topics is " + Arrays.toString(args));
            return true;
        } catch (Throwable tr) {
            loge("subscribe() error:" + tr);
            dispatchCommandResult(command, false, "error: " + tr);
            return false;
        }
    }

    /**
     * The set is copied under mLock and the broker call runs outside it, so topic commands and the
     * binder's getTopics are not blocked by network I/O.
     */
    private boolean subscribeSavedTopics() {
        Set<String> savedTopics;
        synchronized (mLock) {
            savedTopics = new HashSet<String>(getSavedTopics());
        }
        if (savedTopics == null || savedTopics.isEmpty()) {
            return false;
        }
        logv("subscribeSavedTopics() topics=" + savedTopics);
        try {
            boolean ret = subscribe(savedTopics.toArray(new String[0]), null);
            logv("subscribeSavedTopics() ret=" + ret);
            return ret;
        } catch (Throwable tr) {
            logv("subscribeSavedTopics() error:" + tr);
            return false;
        }
    }

    /**
     * Reports the topic list on success. Only MqttException is caught here.
     */
    private boolean unsubscribe(String[] args, ServiceCommand command) {
        logv("unsubscribe() topics=" + Arrays.toString(args));
        if (args == null || args.length == 0) {
            return false;
        }
        try {
            logv("unsubscribe() start");
            logv("unsubscribe() ret=" + getMqtt().unsubscribe(args));
            dispatchCommandResult(command, true, Arrays.toString(args));
            return true;
        } catch (MqttException e) {
            dispatchCommandResult(command, false, "error:" + e);
            loge("unsubscribe() error:" + e);
            return false;
        }
    }

    /**
     * Falls back to a new empty set when Settings has none stored. Callers that change it hold
     * mLock.
     */
    private Set<String> getSavedTopics() {
        if (mTopics == null) {
            mTopics = Settings.getInstance(this).getTopics();
        }
        if (mTopics == null) {
            mTopics = new HashSet<String>();
        }
        return mTopics;
    }

    /**
     * One-shot RTC_WAKEUP alarm carrying the START service intent, which goes through
     * onStartCommand to handleActionStart and a connect. Because the PendingIntent is the same
     * each time, a new call replaces the pending alarm instead of adding one. The delay is
     * computed before the count grows, so the first failure waits 30 s and leaves the count at 1.
     */
    private void scheduleReconnect(long afterMs) {
        logv("scheduleReconnect() delay=" + afterMs);
        onStatusChanged(8, "schedule reconnect delay");
        long when = System.currentTimeMillis() + afterMs;
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, when, getRegisterPi());
        writeServiceLog("schedule reconnect at " + ArteryUtils.formatDate(when) + " retry=" + mRetryCount);
        ++mRetryCount;
    }

    private void cancelScheduleReconnect(String msg) {
        logv("cancelScheduleReconnectService() for:" + msg);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(getRegisterPi());
    }

    /**
     * A service PendingIntent with request code 0. It does not match getServiceStartPi's broadcast
     * PendingIntent even though both use the START action, because PendingIntents of different
     * kinds never match. So cancelling one leaves the other armed.
     */
    private PendingIntent getRegisterPi() {
        Intent intent = IntentHandler.createIntent(this, "com.talderex.artery.action.START");
        intent.setClass(this, PushService.class);
        PendingIntent pi = PendingIntent.getService(this, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        return pi;
    }

    /**
     * Type 0 waits for connectivity and type 1 uses the backoff interval. Type 2 retries after 60
     * s and type 3 after 300 s, neither changing the retry count. Any other value schedules
     * nothing.
     */
    private void scheduleReconnectStrategy() {
        int type = NetworkUtils.getNetworkType(this);
        switch (type) {
            case 0:
                registerNetworkReceiver("no connection, delay connect");
                break;
            case 1:
                checkScheduleReconnect("network:WIFI");
                break;
            case 2:
                scheduleReconnect(60000L);
                break;
            case 3:
                scheduleReconnect(300000L);
                break;
            default:
                break;
        }
    }

    private void cancelScheduleMqttPing() {
        logv("cancelScheduleMqttPing()");
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(getMqttPingPi());
    }

    private void scheduleMqttPing() {
        logv("scheduleMqttPing()");
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        long interval = getMqtt().getKeepAliveInterval();
        long next = System.currentTimeMillis() + interval;
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, next, interval, getMqttPingPi());
        logd("scheduleMqttPing() at " + ArteryUtils.formatDate(next));
    }

    /**
     * Given to AndroidPingSender in initMQTT. Its alarms arrive as MQTT_PING intents and end in
     * checkMqttPing.
     */
    private PendingIntent getMqttPingPi() {
        Intent intent = new Intent("com.talderex.artery.action.MQTT_PING");
        intent.setClass(this, PushService.class);
        PendingIntent pi = PendingIntent.getService(this, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        return pi;
    }

    /**
     * Called when the connection is lost, so the hourly reconnect stops firing while the client is
     * down.
     */
    private void cancelScheduleMqttReconnect() {
        logv("cancelScheduleMqttReconnect()");
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(getMqttReconnectPi());
    }

    /**
     * Armed on every successful connect. The same PendingIntent replaces the earlier registration,
     * so repeats do not pile up. Each fire reaches handleMqttReconnect, which disconnects and
     * reconnects a live client or simply connects a down one.
     */
    private void scheduleMqttReconnect() {
        logv("scheduleMqttReconnect()");
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        long interval = 3600000L;
        long next = System.currentTimeMillis() + interval;
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, next, interval, getMqttReconnectPi());
        logd("scheduleMqttReconnect() at " + ArteryUtils.formatDate(next));
    }

    /**
     * Extras are not part of PendingIntent matching, so cancel finds this alarm by its action and
     * target class alone.
     */
    private PendingIntent getMqttReconnectPi() {
        Intent intent = new Intent("com.talderex.artery.action.MQTT_RECONNECT");
        intent.putExtra("extra_text", "mqtt reconnect");
        intent.setClass(this, PushService.class);
        PendingIntent pi = PendingIntent.getService(this, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        return pi;
    }

    private void cancelScheduleServiceStart(String msg) {
        logv("cancelScheduleServiceStart() by " + msg);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(getServiceStartPi());
    }

    private void scheduleServiceRevive() {
        scheduleServiceStart(180000);
    }

    /**
     * A one-shot broadcast alarm. Alarms outlive the service, so it still fires after this
     * instance has stopped.
     */
    private void scheduleServiceStart(int delay) {
        logv("scheduleServiceStart()");
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        long next = System.currentTimeMillis() + delay;
        am.set(AlarmManager.RTC_WAKEUP, next, getServiceStartPi());
        logd("scheduleServiceStart() at " + ArteryUtils.formatDate(next));
    }

    private PendingIntent getServiceStartPi() {
        Intent intent = IntentHandler.createIntent(this, "com.talderex.artery.action.START");
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);
        return pi;
    }

    private void handleConnectionLost() {
        if (DebugConfig.DEBUG) {
            String network = NetworkUtils.getNetworkTypeName(this);
            logw("handleConnectionLost() network is " + network);
        }
        cancelScheduleMqttReconnect();
        scheduleReconnectStrategy();
    }

    /**
     * Reached only from the network receiver after it has seen a connected network and
     * unregistered itself.
     */
    private void handleNetworkChanged() {
        if (DebugConfig.DEBUG) {
            String network = NetworkUtils.getNetworkTypeName(this);
            logd("handleNetworkChanged() network is " + network);
        }
        scheduleReconnectStrategy();
    }

    /**
     * Only a request naming a package gets a reply. The detailed status is broadcast to that
     * package alone and is also sent to every registered callback.
     */
    private void handleQueryStatus(Intent intent) {
        String pkg = intent.getStringExtra("package_name");
        intent.getIntExtra("service_version", 0);
        if (!TextUtils.isEmpty(pkg)) {
            Logger.v(TAG, "handleQueryStatus() status=" + getServiceStatusMessage());
            dispatchStatusChanged(true, pkg);
        }
    }

    /**
     * An empty target broadcasts to every app that holds the permission; a target limits the
     * broadcast to that package.
     */
    private void broadcastStatusChange(boolean detail, String target) {
        if (TextUtils.isEmpty(target)) {
            sendBroadcastToAll("com.talderex.artery.action.STATUS_CHANGE", detail, null);
        } else {
            sendBroadcastToApp("com.talderex.artery.action.STATUS_CHANGE", detail, null, target);
        }
    }

    /**
     * A null command or command string makes this a no-op. Callbacks get 0 for success and -1 for
     * failure. Each callback's failure is caught on its own, so one dead client does not stop the
     * others.
     */
    private void dispatchCommandResult(ServiceCommand command, boolean success, String msg) {
        if (command == null || command.command == null) {
            return;
        }
        broadcastCommandResult(command, success, msg);
        for (IPushServiceCallback callback : this.mCallbacks) {
            try {
                callback.onCommandResult(command.command, success ? 0 :
                        -1, msg);
            } catch (Throwable tr) {
                Logger.e(TAG, "dispatchCommandResult() ex=" + tr);
            }
        }
    }

    /**
     * Sent only in debug builds, and only when the command names both a command and a target
     * package.
     */
    private void broadcastCommandResult(ServiceCommand command, boolean success, String msg) {
        if (DebugConfig.DEBUG) {
            if (command == null || command.command == null || command.target == null) {
                return;
            }
            IntentHandler.sendCommandResult(this, command.command, command.target, success, msg);
        }
    }

    private void sendBroadcastToAll(String action, boolean full, Bundle extra) {
        sendBroadcast(action, full, extra, null);
    }

    private void sendBroadcastToApp(String action, boolean full, Bundle extra, String pkg) {
        sendBroadcast(action, full, extra, pkg);
    }

    /**
     * Receivers must hold CONTROL_SERVICE. The status bundle is added before extra, so keys in
     * extra override status keys with the same name. FLAG_INCLUDE_STOPPED_PACKAGES, on API 12 and
     * above, lets apps in the stopped state receive it.
     */
    private void sendBroadcast(String action, boolean full, Bundle extra, String pkg) {
        Intent intent = new Intent(action);
        if (!TextUtils.isEmpty(pkg)) {
            intent.setPackage(pkg);
        }
        intent.putExtras(createStatusBundle(full));
        if (extra != null) {
            intent.putExtras(extra);
        }
        if (Build.VERSION.SDK_INT >= 12) {
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        sendBroadcast(intent, "com.talderex.artery.CONTROL_SERVICE");
    }

    /**
     * Always carries device id, client id, package, version, service status and MQTT status. The
     * full form adds the process name, build identifiers, connection timings, last error, last
     * message and the alive records.
     */
    public Bundle createStatusBundle(boolean full) {
        Bundle data = new Bundle();
        data.putString("extra_device_id", getMyDeviceId());
        data.putString("client_id", getMyClientId());
        data.putString("service_package", getPackageName());
        data.putInt("service_version", 221);
        data.putInt("service_status", getServiceStatusCode());
        data.putInt("mqtt_status", getMqttStatusCode());
        if (full) {
            data.putString("service_process", getMyProcessName());
            data.putString("build_time", "2019-03-25 10:51:43");
            data.putString("git_sha", "b4fce97");
            data.putBoolean("mqtt_connected", isMqttConnected());
            data.putLong("mqtt_active_time", getMqttActiveTime());
            data.putLong("mqtt_connected_time", getMqttConnectedTime());
            data.putString("last_error", getLastException());
            data.putString("last_message", getLastMessageRaw());
            data.putString("mqtt_alive_records", ArteryUtils.toString(mMqttAliveRecords));
        }
        return data;
    }

    private void resetRetryCount() {
        this.mRetryCount = 0;
    }

    /**
     * The timed acquire lets the lock release itself after the timeout even if releaseWakeLock
     * never runs. mLock keeps lazy creation and acquire from racing with a release on another
     * thread.
     */
    private void acquireWakeLock(long timeout, String msg) {
        logi("acquireWakeLock() timeout=" + timeout + " on " + msg);
        synchronized (mLock) {
            try {
                getWakeLock().acquire(timeout);
            } catch (Throwable tr) {
                mLastError = "acquireWakeLock() error:" + tr;
                loge("acquireWakeLock() ,error:" + tr);
            }
        }
    }

    /**
     * The isHeld check avoids the exception Android throws when an unheld wake lock is released.
     */
    private void releaseWakeLock(String msg) {
        logi("releaseWakeLock() on " + msg);
        synchronized (mLock) {
            try {
                if (mWakeLock != null && mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
            } catch (Throwable tr) {
                mLastError = "releaseWakeLock() error:" + tr;
                loge("releaseWakeLock() ,error:" + tr);
            }
        }
    }

    /**
     * A partial wake lock keeps the CPU running with the screen off. Below API 11 it is not
     * reference-counted, so one release drops every earlier acquire.
     */
    private PowerManager.WakeLock getWakeLock() {
        if (mWakeLock == null) {
            logd("create new wake lock");
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            if (Build.VERSION.SDK_INT < 11) {
                mWakeLock.setReferenceCounted(false);
            }
        }
        return mWakeLock;
    }

    /**
     * Each log helper forwards to DebugSender and, in debug builds, also pushes the tagged text to
     * every remote callback. So each log line is then sent to every registered client.
     */
    private void logv(String msg) {
        mDebugSender.v(msg);
        if (DebugConfig.DEBUG) {
            dispatchDebugMessage("[VERBOSE] " + msg);
        }
    }

    private void logd(String msg) {
        mDebugSender.d(msg);
        if (DebugConfig.DEBUG) {
            dispatchDebugMessage("[DEBUG] " + msg);
        }
    }

    private void logi(String msg) {
        mDebugSender.i(msg);
        if (DebugConfig.DEBUG) {
            dispatchDebugMessage("[INFO] " + msg);
        }
    }

    private void logw(String msg) {
        mDebugSender.w(msg);
        if (DebugConfig.DEBUG) {
            dispatchDebugMessage("[WARNING] " + msg);
        }
    }

    private void loge(String msg) {
        mDebugSender.e(msg);
        if (DebugConfig.DEBUG) {
            dispatchDebugMessage("[ERROR] " + msg);
        }
    }

    private void dispatchMessageReceived(String topic, String message) {
        for (IPushServiceCallback callback : this.mCallbacks) {
            try {
                // The callback takes message first and topic second, the reverse of this method's
                // parameters.
                callback.onMessageReceived(message, topic);
            } catch (Throwable tr) {
                Logger.e(TAG, "dispatchMessageReceived() ex=" + tr);
            }
        }
    }

    private void dispatchDebugMessage(String message) {
        for (IPushServiceCallback callback : this.mCallbacks) {
            try {
                callback.onDebugMessage(message);
            } catch (Throwable tr) {
                Logger.e(TAG, "dispatchDebugMessage() ex=" + tr);
            }
        }
    }

    private void dispatchStatusChanged(boolean detail) {
        dispatchStatusChanged(detail, null);
    }

    /**
     * The broadcast is sent first; then every callback gets the current status code.
     */
    private void dispatchStatusChanged(boolean detail, String targetPackage) {
        broadcastStatusChange(detail, targetPackage);
        int status = getServiceStatusCode();
        for (IPushServiceCallback callback : this.mCallbacks) {
            try {
                callback.onStatusChanged(status);
            } catch (Throwable tr) {
                Logger.e(TAG, "dispatchStatusChanged() ex=" + tr);
            }
        }
    }

    /**
     * A null callback is ignored.
     */
    private void addRemoteCallback(IPushServiceCallback callback) {
        if (callback != null) {
            mCallbacks.add(callback);
        }
    }

    /**
     * Matches by the underlying binder, since the proxy passed to unregister can be a different
     * object from the one registered. The copy-on-write set allows removal while its snapshot is
     * being iterated.
     */
    private void removeRemoteCallback(IPushServiceCallback callback) {
        if (callback != null) {
            for (IPushServiceCallback cb : mCallbacks) {
                if (cb.asBinder() == callback.asBinder()) {
                    mCallbacks.remove(cb);
                }
            }
        }
    }

    /**
     * Changes the caller's intent. The receiver class comes from the argument, else the one stored
     * for the package in Settings, else a default: "com.example.app" with nothing stored resolves
     * to "com.example.app.receiver.MessageReceiver". The ordered broadcast only reaches receivers
     * holding RECEIVE_MESSAGE.
     */
    public void sendExplicitBroadcastToPackage(String pkg, String receiver, Intent intent) {
        intent.putExtras(createStatusBundle(false));
        if (Build.VERSION.SDK_INT >= 12) {
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        if (TextUtils.isEmpty(receiver)) {
            receiver = Settings.getInstance(this).getReceiverClass(pkg);
        }
        if (TextUtils.isEmpty(receiver)) {
            receiver = pkg + ".receiver.MessageReceiver";
        }
        intent.setClassName(pkg, receiver);
        logv("sendExplicitBroadcastToPackage() target=" + receiver);
        sendOrderedBroadcast(intent, "com.talderex.artery.RECEIVE_MESSAGE");
    }

    private String getMyDeviceId() {
        return Settings.getInstance(this).getDeviceId();
    }

    /**
     * A null command means dispatchCommandResult reports nothing; a null target means only
     * callbacks get the result.
     */
    static class ServiceCommand {
        public final String command;
        public final String target;

        public ServiceCommand(String command, String target) {
            this.command = command;
            this.target = target;
        }

        @Override
        public String toString() {
            return "{command='" + command + "', target='" + target + "'}";
        }
    }

    /**
     * Stub methods run on binder threads, concurrently with the main thread and the executor, so
     * they read the same volatile fields and take mLock for topics.
     */
    private final IPushService.Stub mBinder = new IPushService.Stub() {

        @Override
        public boolean isConnected() throws RemoteException {
            return PushService.this.isMqttConnected();
        }

        @Override
        public long getActiveTime() throws RemoteException {
            return PushService.this.getMqttActiveTime();
        }

        @Override
        public long getConnectedTime() throws RemoteException {
            return PushService.this.getMqttConnectedTime();
        }

        @Override
        public int getMqttStatus() throws RemoteException {
            // Builds the client if it is missing, so unlike getMqttStatusCode it never returns the
            // fallback 4.
            return PushService.this.getMqtt().getConnState();
        }

        @Override
        public int getStatus() throws RemoteException {
            return PushService.this.getServiceStatusCode();
        }

        @Override
        public String getClientId() throws RemoteException {
            return PushService.this.getMyClientId();
        }

        @Override
        public String getDeviceId() throws RemoteException {
            return PushService.this.getMyDeviceId();
        }

        @Override
        public List<String> getTopics() throws RemoteException {
            synchronized (mLock) {
                return new ArrayList<String>(PushService.this.getSavedTopics());
            }
        }

        @Override
        public void connect(boolean disconnectFirst) throws RemoteException {
            // Behaves like a start without a package: it connects if needed and reports no command
            // result.
            PushService.this.doConnectMQTT(null);
        }

        @Override
        public void disconnect() throws RemoteException {
            PushService.this.doDisconnectMQTT(null);
        }

        @Override
        public void reconnect() throws RemoteException {
            PushService.this.doReconnectMQTT(null);
        }

        @Override
        public void ping() throws RemoteException {
            PushService.this.doPingMQTT();
        }

        @Override
        public String getLastMessage() throws RemoteException {
            return PushService.this.getLastMessageRaw();
        }

        @Override
        public String getProcessName() {
            return PushService.this.getMyProcessName();
        }

        @Override
        public Bundle getDebug(boolean full) throws RemoteException {
            return PushService.this.dumpInfo(full);
        }

        @Override
        public void setMessage(String topic, String message) throws RemoteException {
            handleSetMessage(topic, message);
        }

        @Override
        public void sendCommand(String command, Bundle extra) throws RemoteException {
            // Goes through the same handleCommand path as a command broadcast. extra is merged
            // after extra_command, so an extra_command key inside extra replaces the argument.
            Intent intent = new Intent("com.talderex.artery.action.COMMAND");
            intent.putExtra("extra_command", command);
            intent.putExtras(extra);
            handleCommand(intent);
        }

        @Override
        public void registerCallback(IPushServiceCallback callback) {
            PushService.this.addRemoteCallback(callback);
        }

        @Override
        public void unregisterCallback(IPushServiceCallback callback) {
            PushService.this.removeRemoteCallback(callback);
        }

        @Override
        public int getVersion() throws RemoteException {
            return 221;
        }
    };

    /**
     * Holds the service weakly so the client's callback does not keep a destroyed service alive.
     * Once it is collected, events are dropped. Both forwarded calls run on the client's callback
     * thread, not the main thread.
     */
    static class MqttConnectionCallback implements MqttCallback {
        private WeakReference<PushService> mServiceRef;

        public MqttConnectionCallback(PushService service) {
            Logger.v(TAG, "new MqttConnectionCallback instance");
            mServiceRef = new WeakReference<PushService>(service);
        }

        @Override
        public void connectionLost(Throwable cause) {
            Logger.v(TAG, "connectionLost() ex=" + cause);
            PushService service = mServiceRef.get();
            if (service != null) {
                service.onMqttConnectionLost(cause);
            }
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) {
            Logger.v(TAG, "messageArrived() topic=" + topic);
            PushService service = mServiceRef.get();
            if (service != null) {
                service.onMqttMessageReceived(topic, message);
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            Logger.v(TAG, "deliveryComplete()");
        }

        @Override
        public String toString() {
            return "MqttConnectionCallback{" +
                    "mService=" + mServiceRef.get() +
                    '}';
        }
    }

    /**
     * Only add enforces the bound: with a limit of 50, the 51st add drops the oldest entry.
     * addFirst, addAll and other insert methods bypass it, and add is the only one used here.
     */
    static class BoundedLinkedList<E> extends LinkedList<E> {
        private int maxSize;

        public BoundedLinkedList(int size) {
            this.maxSize = size;
        }

        @Override
        public boolean add(E e) {
            boolean ret = super.add(e);
            if (this.size() > maxSize) {
                removeFirst();
            }
            return ret;
        }
    }
}
