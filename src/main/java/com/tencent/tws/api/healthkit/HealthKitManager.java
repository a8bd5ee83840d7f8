/*
 * Gives apps step-count history and continuous heart-rate data from a remote health service
 * reached through Android service binding. Each public request checks its arguments and the remote
 * API version, then becomes a Task handed to one shared TaskChannelManager. That manager runs on
 * its own HandlerThread, where it finds matching services, binds each one, drains a task queue per
 * service, and retries with back-off when binding or a call fails. Tasks store the returned
 * request id with the caller's listener in static maps. A broadcast receiver, registered once a
 * service connects, routes each incoming response to those listeners.
 */
package com.tencent.tws.api.healthkit;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.tencent.tws.api.TwsApiCfg;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HealthKitManager {

    /**
     * Method name and result key for the content-provider call made in getApiVersion.
     */
    public static final String METHOD_GET_API_VERSION = "METHOD_GET_API_VERSION";
    public static final String EXTRA_API_VERSION_NUMBER = "EXTRA_API_VERSION_NUMBER";

    /**
     * Passed as the argument of that call, selecting which API's version is returned.
     */
    public static final String HEALTHKIT_API = "tws_healthkit_api";

    /**
     * Minimum remote version needed; isApiCompatible refuses any request when the remote reports
     * less.
     */
    public static final long HEALTHKIT_API_VERSION = 1;

    private static final String TAG = "HealthKitManager";

    /**
     * One instance per process, built from the application context on the first getInstance call.
     */
    private static HealthKitManager mInstance;

    /**
     * Guards lazy creation of sTaskChannelManager, which is shared by all callers.
     */
    private static final Object sLock = new Object();

    private final Context mContext;

    /**
     * Static, so every request shares one handler thread and one set of service bindings.
     */
    private static TaskChannelManager sTaskChannelManager;

    /**
     * Step listeners keyed by the request id the service returns; each is removed once its
     * response has been delivered.
     */
    private static Map<Long, HealthKitResponseListener> mStepListenerMaps = Collections
            .synchronizedMap(new HashMap<Long, HealthKitResponseListener>());

    /**
     * Heart-rate listeners; every one is notified on each heart-rate broadcast, and all are
     * cleared on stop.
     */
    private static Map<Long, HealthKitResponseListener> mHeartRateListenerMaps = Collections
            .synchronizedMap(new HashMap<Long, HealthKitResponseListener>());

    /**
     * Used both to look up candidate services and as the intent action when binding to them.
     */
    public final static String HEALTHKIT_SERVICE_ACTION = "com.tencent.tws.watchside.healthkit.HealthKitService";
    // Only the companion app of this side (TwsApiCfg) hosts the service, as TwsApiConnector binds it
    private static final String SERVICE_PACKAGE = TwsApiCfg.API_SIDE_TYPE == TwsApiCfg.TwsApiSideType.TYPE_PHONE
            ? "com.tencent.tws.devicemanager" : "com.tencent.tws.watchside";

    /**
     * BIND_AUTO_CREATE makes bindService start the service if it is not already running.
     */
    private static final int LBS_SERVICE_BIND_FLAGS = Context.BIND_AUTO_CREATE;

    private Handler mUiHandler;

    /**
     * Returns the shared HealthKitManager instance
     * 
     * @param context
     */
    public static synchronized HealthKitManager getInstance(Context context) {
        // Both null checks fail fast. Only the application context is kept, so the long-lived
        // singleton does not hold a shorter-lived caller context. Because the method is
        // synchronized, concurrent first calls still create only one instance.
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        final Context appContext = context.getApplicationContext();
        if (appContext == null) {
            throw new NullPointerException("application context is null");
        }
        if (mInstance == null) {
            mInstance = new HealthKitManager(appContext);
        }
        return mInstance;
    }

    private HealthKitManager(Context context) {
        mContext = context;
        mUiHandler = new Handler(mContext.getMainLooper());
    }

    /**
     * 获取指定时间段内的步数信息
     * 
     * @param startTime 起始时间
     * @param endTime 结束时间
     */
    public void getPedometerHistory(long startTime, long endTime,
            HealthKitResponseListener listenerClient) {
        // Bad ranges are refused locally with a toast, and the listener is never called; for
        // example start 2000 and end 1000 fails because end <= start. PedometerTask.send repeats
        // this same test to choose between the range call and the days call.
        if (startTime <= 0 || endTime <= 0 || endTime <= startTime) {
            Toast.makeText(mContext, "startTime and endTime must > 0,and endTime must > startTime",
                    Toast.LENGTH_LONG).show();
            return;
        }

        // 获取指定时间点的数据通过这个队列队列调用远程服务
        PedometerTask getPedometerTask = new PedometerTask(mContext.getPackageName(), startTime,
                endTime, listenerClient);
        // The listener is passed along so that a version mismatch can be reported to it at once,
        // before anything is queued.
        pushTaskChannelQueue(getPedometerTask, listenerClient);
    }

    /**
     * 获取指定时间段内的步数信息,时间单位为天
     * 
     * @param days 天数
     */
    public void getPedometerPeriod(int days,
            HealthKitResponseListener listenerClient) {
        // Only negative values are refused here. The days constructor sets both times to 0, and
        // that is what steers send into the period branch.
        if (days < 0) {
            Toast.makeText(mContext, "days must > 0", Toast.LENGTH_LONG).show();
            return;
        }

        // 获取指定时间段的数据通过这个队列调用远程服务
        PedometerTask getPedometerTask = new PedometerTask(mContext.getPackageName(),
                days, listenerClient);
        pushTaskChannelQueue(getPedometerTask, listenerClient);
    }

    /**
     * 开始连续监测心跳
     * 
     * @param listenerClient 接收接口的消息
     */
    public void startHeartRateBPM(HealthKitResponseListener listenerClient) {
        // 开始连续监测心率通过这个队列调用远程服务
        HeartRateTask heartRateTask = new HeartRateTask(mContext.getPackageName(), true,
                listenerClient);
        pushTaskChannelQueue(heartRateTask,listenerClient);
    }

    /**
     * 停止连续监测心跳
     */
    public void stopHeartRateBPM() {
        // 停止连续监测心率通过这个队列调用远程服务
        HeartRateTask heartRateTask = new HeartRateTask(mContext.getPackageName(), false, null);
        // Stop carries a null listener, so a version mismatch on stop is silent and nothing is
        // stored for a reply.
        pushTaskChannelQueue(heartRateTask,null);
    }

    /**
     * The API version is checked again on every request, which costs one content-provider call
     * each time. On a mismatch the listener receives FAIL_API_NO_COMPATIBLE with a null response,
     * and no task is queued.
     */
    private void pushTaskChannelQueue(Task task, HealthKitResponseListener listenerClient) {
        if (!isApiCompatible()) {
            if (listenerClient != null) {
                listenerClient.onReceiveHealthKitResult(RequestHealthResult.FAIL_API_NO_COMPATIBLE,
                        null);
            }
        } else {
            // Creation happens under sLock. queueTask only posts a message, so this returns at
            // once and the real work runs on the manager's handler thread.
            synchronized (sLock) {
                if (sTaskChannelManager == null) {
                    sTaskChannelManager = new TaskChannelManager(
                            mContext.getApplicationContext());
                }
            }
            sTaskChannelManager.queueTask(task);
        }
    }

    private boolean isApiCompatible() {
        // DM 端的接口版本不低于本地版本时才视为兼容
        long dmApiVersion = HealthKitManager.getApiVersion(HEALTHKIT_API, mContext);
        Log.v(TAG, "dmApiVersion = " + dmApiVersion + " , localApiVersion = "
                + HEALTHKIT_API_VERSION);
        // getApiVersion returns -1 when the call fails and 0 when the key is absent; both are
        // below 1, so either case makes every request fail as incompatible.
        return dmApiVersion >= HEALTHKIT_API_VERSION;
    }

    /**
     * 接收response消息接口
     */
    public interface HealthKitResponseListener {
        public void onReceiveHealthKitResult(int errorCode, HealthKitResponse Result);
    }

    /**
     * Each retry doubles the delay, starting from this base.
     */
    private static final int TASK_CHANNEL_RETRY_BASE_INTERVAL_MS = 1000;
    /**
     * Once retryCount passes this limit, the record's pending tasks are dropped.
     */
    private static final int TASK_CHANNEL_RETRY_MAX_COUNT = 6;

    /**
     * Task队列
     */
    private interface Task {
        /**
         * 按照Task类型的不同调用服务的不同方法
         * 
         * @param service
         * @throws RemoteException
         */
        public void send(IHealthKitService service) throws RemoteException;
    }

    /**
     * 心跳信息的Task
     */
    private static class HeartRateTask implements Task {
        final String packageName;
        final boolean isStart;// 该标示为true表示开始监听心跳，为false表示停止监听心跳

        final HealthKitResponseListener listener;

        public HeartRateTask(String packageName,
                boolean isStart,
                HealthKitResponseListener listener) {
            this.packageName = packageName;
            this.isStart = isStart;
            this.listener = listener;
        }

        @Override
        public void send(IHealthKitService service) throws RemoteException {
            // On SUC the listener is stored under the returned id until broadcasts arrive. Any
            // other non-null code is passed straight to the listener with a null response. A null
            // result does nothing.
            if (this.isStart) {
                RequestHealthResult result = service.startHeartRateBPM(packageName);
                if (result != null && result.getResultCode() == RequestHealthResult.SUC) {
                    mHeartRateListenerMaps.put(result.getReqId(), listener);
                    Log.v(TAG, "add HealthKitResponseListener  into mListenerMaps id : "
                            + result.getReqId());
                } else if (result != null) {
                    listener.onReceiveHealthKitResult(result.getResultCode(), null);
                }
            } else {
                // After the remote stop call returns, every stored heart-rate listener is dropped,
                // whichever request added it.
                service.stopHeartRateBPM(packageName);
                mHeartRateListenerMaps.clear();
            }
        }

        @Override
        public String toString() {
            return "HeartRateTask[packageName:" + packageName + ", isStart:" + isStart + "]";
        }

    }

    /**
     * 步数信息的Task
     * 按天数查询时与按时间段查询共用一个Task，此时startTime和endTime设置为0
     */
    private static class PedometerTask implements Task {
        final String packageName;
        final long startTime;// 开始时间
        final long endTime;// 结束时间
        final int days;// 天数
        final HealthKitResponseListener listener;

        public PedometerTask(String packageName,
                long startTime,
                long endTime,
                HealthKitResponseListener listener) {
            this.packageName = packageName;
            this.startTime = startTime;
            this.endTime = endTime;
            // days of 0 marks a range request.
            this.days = 0;
            this.listener = listener;
        }

        public PedometerTask(String packageName, int days, HealthKitResponseListener listener) {
            this.packageName = packageName;
            // Zero times make send take the days branch.
            this.startTime = 0;
            this.endTime = 0;
            this.days = days;
            this.listener = listener;
        }

        @Override
        public void send(IHealthKitService service) throws RemoteException {

            // This is the same validity test used by getPedometerHistory; tasks built from days
            // have both times at 0, so they always fall through to getPedometerPeriod.
            if (this.startTime > 0 && this.endTime > 0 && this.endTime > this.startTime) {
                RequestHealthResult result = service.getPedometerHistory(packageName, startTime,
                        endTime);

                // The listener is stored under the returned id whatever the result code is. The
                // response broadcast carrying that id later fires it once.
                if (result != null) {
                    mStepListenerMaps.put(result.getReqId(), listener);
                    Log.v(TAG, "add HealthKitResponseListener  into mListenerMaps id : "
                            + result.getReqId());
                } else {
                    Log.w(TAG,
                            "add HealthKitResponseListener , but the result is null , do nothing!!!");
                }

            } else {
                RequestHealthResult result = service.getPedometerPeriod(packageName, days);
                if (result != null) {
                    mStepListenerMaps.put(result.getReqId(), listener);
                } else {
                    Log.w(TAG, "add mStepListenerMaps , but the result is null , do nothing!!!");
                }
            }
        }

        @Override
        public String toString() {
            return "PedometerTask[packageName:" + packageName + ", startTime:" + startTime
                    + ", endTime:" + endTime + ", days:" + days + "]";
        }

    }

    /**
     * 调用远程接口的管理类
     */
    private static class TaskChannelManager implements Handler.Callback, ServiceConnection {

        private final Context mContext;

        private final HandlerThread mHandlerThread;
        private final Handler mHandler;

        private static final int MSG_QUEUE_TASK = 0;
        private static final int MSG_SERVICE_CONNECTED = 1;
        private static final int MSG_SERVICE_DISCONNECTED = 2;
        private static final int MSG_RETRY_LISTENER_QUEUE = 3;

        private static final String KEY_BINDER = "binder";

        public TaskChannelManager(Context context) {
            mContext = context;

            // All message handling runs on this one thread, including every access to mRecordMap,
            // so that map needs no lock.
            mHandlerThread = new HandlerThread(TAG);
            mHandlerThread.start();

            mHandler = new Handler(mHandlerThread.getLooper(), this);
        }

        public void queueTask(Task task) {
            mHandler.obtainMessage(MSG_QUEUE_TASK, task).sendToTarget();
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Unknown what codes return false so that Handler falls back to its own handleMessage.
            switch (msg.what) {
                case MSG_QUEUE_TASK:
                    handleQueueTask((Task) msg.obj);
                    return true;

                case MSG_SERVICE_CONNECTED:
                    ServiceConnectedEvent event = (ServiceConnectedEvent) msg.obj;
                    handleServiceConnected(event.componentName, event.iBinder);
                    return true;

                case MSG_SERVICE_DISCONNECTED:
                    handleServiceDisconnected((ComponentName) msg.obj);
                    return true;

                case MSG_RETRY_LISTENER_QUEUE:
                    handleRetryListenerQueue((ComponentName) msg.obj);
                    return true;

            }
            return false;
        }

        private void handleQueueTask(Task task) {
            // Services are rescanned on every task, which picks up installs and removals. The task
            // is added to each discovered record's queue, so one request reaches every matching
            // service.
            updateListenerMap();

            for (ListenerServiceRecord record : mRecordMap.values()) {
                record.taskQueue.add(task);
                processListenerQueue(record);
            }
        }

        private void handleServiceConnected(ComponentName name, IBinder binder) {
            ListenerServiceRecord record = mRecordMap.get(name);
            if (record != null) {
                // Queued tasks are flushed now that a binder exists, and back-off starts again
                // from zero.
                record.service = IHealthKitService.Stub.asInterface(binder);
                record.retryCount = 0;
                processListenerQueue(record);
            }
        }

        /**
         * After unbinding, bound is false, so the next processListenerQueue calls bindService
         * again.
         */
        private void handleServiceDisconnected(ComponentName name) {
            ListenerServiceRecord record = mRecordMap.get(name);
            if (record != null) {
                // ensureServiceUnbound sets service to null.
                ensureServiceUnbound(record);
            }
        }

        /**
         * A delayed retry for a record that updateListenerMap has already removed is ignored.
         */
        private void handleRetryListenerQueue(ComponentName name) {
            ListenerServiceRecord record = mRecordMap.get(name);
            if (record != null) {
                processListenerQueue(record);
            }
        }

        /**
         * Carries both onServiceConnected arguments as a single message object.
         */
        private static class ServiceConnectedEvent {
            final ComponentName componentName;
            final IBinder iBinder;

            public ServiceConnectedEvent(ComponentName componentName, IBinder iBinder) {
                super();
                this.componentName = componentName;
                this.iBinder = iBinder;
            }
        }

        /**
         * Responses arrive as broadcasts, not through the binder. This receiver is registered when
         * a service connects and unregistered when it disconnects.
         */
        BroadcastReceiver mHealthKitReceive = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The action name is compared case-insensitively.
                if ("Action.response.healthkit".equalsIgnoreCase(intent.getAction())) {
                    HealthKitResponse healthKitResponse;
                    // Unmarshalling the extra can throw on malformed data; such a broadcast is
                    // dropped.
                    try {
                        healthKitResponse = intent.getParcelableExtra("healthKitResponse");
                    } catch (RuntimeException e) {
                        Log.w(TAG, "Unable to read healthKitResponse extra", e);
                        return;
                    }
                    if (healthKitResponse == null) {
                        Log.w(TAG, "healthKitResponse extra is missing, ignoring broadcast");
                        return;
                    }
                    final long id = healthKitResponse.getReqId();

                    // Heart-rate broadcasts carry the fixed id REQID_HEART_RATE_BROADCAST and go
                    // to every stored heart-rate listener. The map's own lock is held while
                    // iterating, because the synchronized wrapper locks only single calls.
                    if (id == HealthKitResponse.REQID_HEART_RATE_BROADCAST) {
                        synchronized (mHeartRateListenerMaps) {
                            for (HealthKitResponseListener tmpListener : mHeartRateListenerMaps
                                    .values()) {
                                if (tmpListener != null)
                                    tmpListener.onReceiveHealthKitResult(HealthKitResponse.SUC,
                                            healthKitResponse);
                            }
                        }
                    } else {
                        // Any other id is looked up in the step map, and its listener is called
                        // once and then removed. Ids with no stored listener are dropped.
                        HealthKitResponseListener listener = mStepListenerMaps.get(id);

                        if (listener != null) {
                            listener.onReceiveHealthKitResult(HealthKitResponse.SUC,
                                    healthKitResponse);
                            mStepListenerMaps.remove(id);
                            Log.v(TAG, "remove HealthKitResponseListener from mListenerMaps id : "
                                    + id);
                        }
                    }
                }
            }
        };

        /**
         * State for one service: the bind flag, the binder proxy, pending tasks and the current
         * retry count.
         */
        private static class ListenerServiceRecord {
            public final ComponentName componentName;
            public IHealthKitService service;
            public boolean bound = false;
            public LinkedList<Task> taskQueue = new LinkedList<Task>();
            public int retryCount = 0;

            public ListenerServiceRecord(ComponentName componentName) {
                this.componentName = componentName;
            }
        }

        /**
         * Keyed by resolved component; read and written only on the handler thread.
         */
        private final Map<ComponentName, ListenerServiceRecord> mRecordMap = new HashMap<ComponentName, ListenerServiceRecord>();

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d(TAG, "Connected to service " + name);
            // ServiceConnection callbacks run on the main thread, so the binder is handed over as
            // a message rather than touching mRecordMap here.
            mHandler.obtainMessage(MSG_SERVICE_CONNECTED,
                    new ServiceConnectedEvent(name, binder)).sendToTarget();
            registerHealthKitReceive();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "Disconnected from service " + name);
            mHandler.obtainMessage(MSG_SERVICE_DISCONNECTED, name).sendToTarget();
            unRegisterHealthKitReceive();
        }

        private void updateListenerMap() {
            PackageManager pm = mContext.getPackageManager();
            Intent intent = new Intent().setAction(HEALTHKIT_SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
            // The lookup is limited to SERVICE_PACKAGE and the health-kit action.
            List<ResolveInfo> infos = pm.queryIntentServices(intent, PackageManager.GET_SERVICES);

            Set<ComponentName> componentNames = new HashSet<ComponentName>();
            for (ResolveInfo info : infos) {
                ComponentName componentName = new ComponentName(
                        info.serviceInfo.packageName, info.serviceInfo.name);

                if (info.serviceInfo.permission != null) {
                    // Services guarded by a permission are skipped
                    Log.w(TAG, "Permission present on component " + componentName
                            + ", not adding listener record.");
                    continue;
                }

                componentNames.add(componentName);
            }

            // Create missing records.
            for (ComponentName componentName : componentNames) {
                // Existing records are kept, so their queues, bindings and retry counts survive
                // each rescan.
                if (!mRecordMap.containsKey(componentName)) {
                    Log.d(TAG, "Adding listener record for " + componentName);
                    mRecordMap.put(componentName, new ListenerServiceRecord(componentName));
                }
            }

            // Remove/unbind stale records.
            Iterator<Map.Entry<ComponentName, ListenerServiceRecord>> it = mRecordMap.entrySet()
                    .iterator();
            while (it.hasNext()) {
                Map.Entry<ComponentName, ListenerServiceRecord> entry = it.next();
                // Components that no longer resolve are unbound and removed, together with any
                // tasks still queued for them.
                if (!componentNames.contains(entry.getKey())) {
                    Log.d(TAG, "Removing listener record for " + entry.getKey());
                    ensureServiceUnbound(entry.getValue());
                    it.remove();
                }
            }
        }

        /**
         * Ensure that the service is bound, and return true if it is. This will
         * cause the service to be launched if it's not already.
         */
        private boolean ensureServiceBound(ListenerServiceRecord record) {
            // bound means bindService has succeeded. service can still be null until
            // onServiceConnected arrives, and processListenerQueue checks for that.
            if (record.bound) {
                return true;
            }
            Intent intent = new Intent(HEALTHKIT_SERVICE_ACTION)
                    .setComponent(record.componentName);
            // Binds by the explicit component found in the scan, not by action alone.
            record.bound = mContext.bindService(intent, this,
                    LBS_SERVICE_BIND_FLAGS);
            if (record.bound) {
                record.retryCount = 0;
            } else {
                Log.w(TAG, "Unable to bind to listener " + record.componentName);
                mContext.unbindService(this);
            }
            return record.bound;
        }

        /**
         * Ensures that the service is unbound. Any retry messages will be
         * pending. The record is not removed or cleared
         */
        private void ensureServiceUnbound(ListenerServiceRecord record) {
            if (record.bound) {
                mContext.unbindService(this);
                record.bound = false;
            }
            record.service = null;
        }

        /** Queues a message to retry processing the message queue. */
        private void scheduleListenerRetry(ListenerServiceRecord record) {
            // At most one retry is pending per component; extra calls neither add a message nor
            // raise retryCount.
            if (mHandler.hasMessages(MSG_RETRY_LISTENER_QUEUE, record.componentName)) {
                return;
            }
            record.retryCount++;
            // Waits for retryCount 1 through 6 are 1000, 2000, 4000, 8000, 16000 and 32000 ms. The
            // seventh call clears the queue, and listeners of the dropped tasks are never called.
            if (record.retryCount > TASK_CHANNEL_RETRY_MAX_COUNT) {
                Log.w(TAG, "Giving up on delivering " + record.taskQueue.size() + " tasks to "
                        + record.componentName + " after " + record.retryCount + " retries");
                record.taskQueue.clear();
                return;
            }

            // Back-off exponentially, at most 32s between retries
            int waitTime = (1 << (record.retryCount - 1)) * TASK_CHANNEL_RETRY_BASE_INTERVAL_MS;

            Log.d(TAG, "Scheduling retry for " + waitTime + " ms");
            Message msg = mHandler.obtainMessage(MSG_RETRY_LISTENER_QUEUE, record.componentName);
            mHandler.sendMessageDelayed(msg, waitTime);
        }

        private void processListenerQueue(ListenerServiceRecord record) {
            Log.d(TAG, "Processing component " + record.componentName + ", "
                    + record.taskQueue.size()
                    + " queued tasks");
            // An empty queue returns before any binding, so binding happens lazily when the first
            // task arrives.
            if (record.taskQueue.isEmpty()) {
                return;
            }
            // Binding is asynchronous: the first pass usually finds bound true but service null
            // and schedules a 1000 ms retry. onServiceConnected normally drains the queue sooner
            // and resets retryCount.
            if (!ensureServiceBound(record) || record.service == null) {
                scheduleListenerRetry(record);
                return;
            }

            Task task;
            // The head task is removed only after send succeeds, so a failed task stays first and
            // is resent first, keeping FIFO order.
            while ((task = record.taskQueue.peek()) != null) {
                try {
                    Log.d(TAG, "Sending task " + task);
                    task.send(record.service);
                    record.taskQueue.remove();
                } catch (DeadObjectException e) {
                    Log.d(TAG, "Remote service has died: " + record.componentName);
                    break;
                } catch (RemoteException e) {
                    Log.w(TAG, "RemoteException communicating with " + record.componentName, e);
                    break;
                }
            }
            // Leftover tasks trigger a back-off retry. The binding is kept, so the retry reuses
            // the same binder unless a disconnect has cleared it.
            if (!record.taskQueue.isEmpty()) {
                scheduleListenerRetry(record);
            }
        }

        /**
         * Listens for the response action in the application context.
         */
        private void registerHealthKitReceive() {
            IntentFilter healthKitfilter = new IntentFilter();
            healthKitfilter.addAction("Action.response.healthkit");
            mContext.registerReceiver(mHealthKitReceive, healthKitfilter);
        }

        private void unRegisterHealthKitReceive() {
            mContext.unregisterReceiver(mHealthKitReceive);
        }
    }

    /**
     * Asks the provider for the version stored under key. Any exception is logged and treated like
     * a null bundle, which gives -1; a bundle without the extra gives 0.
     */
    public static long getApiVersion(String key, Context context) {
        Bundle result = null;
        try {
            result = context.getContentResolver().call(Uri.parse("content://com.tencent.tws.api"),
                    METHOD_GET_API_VERSION, key, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("getApiVersion", e.getMessage());
        }
        return (result != null ? result.getLong(EXTRA_API_VERSION_NUMBER, 0) : -1);
    }

}
