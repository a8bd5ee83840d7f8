/*
 * Queues pass-through requests (send data, register or cancel a receiver) and delivers them to the
 * service found in SERVICE_PACKAGE, binding on demand and retrying with backoff. Public calls
 * build a Task and hand it to one lazily created TaskChannelManager, which moves it onto its own
 * HandlerThread, so records, bindings and queues are touched by one thread. Tasks wait in a
 * per-component queue until the binder arrives, then go out in order and leave the queue only
 * after they succeed. Once connected, two broadcast receivers feed incoming data to the static
 * receive listeners and match send results to the request ids kept in mSendDataListenerMaps.
 */
package com.tencent.tws.api;

import android.content.BroadcastReceiver;
import com.tencent.tws.api.healthkit.HealthKitManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PassThroughManager {
    private static final String TAG = "PassThroughManager";
    public static final String PASSTHROUGH_SERVICE_ACTION =
            "com.tencent.tws.commonbusiness.PassThroughService";
    // Only the companion app of this side (TwsApiCfg) hosts the service, as TwsApiConnector binds it
    private static final String SERVICE_PACKAGE = TwsApiCfg.API_SIDE_TYPE == TwsApiCfg.TwsApiSideType.TYPE_PHONE
            ? "com.tencent.tws.devicemanager" : "com.tencent.tws.watchside";

    /**
     * BIND_AUTO_CREATE makes bindService start the service if it is not already running.
     */
    private static final int PASSTHROUGH_SERVICE_BIND_FLAGS = Context.BIND_AUTO_CREATE;
    /**
     * Base of the exponential retry delay: attempt n waits 1000 * 2^(n-1) ms.
     */
    private static final int TASK_CHANNEL_RETRY_BASE_INTERVAL_MS = 1000;// in milliseconds
    /**
     * The delays run 1, 2, 4, 8, 16 and 32 seconds; a seventh scheduleListenerRetry call drops the
     * queue instead of waiting.
     */
    private static final int TASK_CHANNEL_RETRY_MAX_COUNT = 6;// 63 seconds in total

    private final Context mContext;
    private Handler mUiHandler = null;

    /**
     * Created on the first queued task and shared by every caller; creation is guarded by sLock.
     */
    private static TaskChannelManager sTaskChannelManager;
    private static final Object sLock = new Object();

    /**
     * Maps the request id returned by the service's sendData to the caller's listener; filled on
     * the handler thread and emptied by the send-result receiver, so each access synchronises on
     * the map.
     */
    private static Map<Long, PassThroughSendDataResultListener> mSendDataListenerMaps
            = new HashMap<Long, PassThroughSendDataResultListener>();

    private static PassThroughManager mInstance = null;

    /**
     * Rejects a null context or one without an application context, then keeps a single instance;
     * later calls ignore their context argument.
     */
    public static synchronized PassThroughManager getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        if (context.getApplicationContext() == null) {
            throw new NullPointerException("application context is null");
        }
        if (mInstance == null) {
            mInstance = new PassThroughManager(context);
        }
        return mInstance;
    }

    private PassThroughManager(Context context) {
        // Keeps the application context, so the singleton does not hold on to whatever context the
        // first caller passed.
        this.mContext = context.getApplicationContext();
        mUiHandler = new Handler(mContext.getMainLooper());
    }

    /**
     * Returns at once; the listener is called later, either with FAIL_WITH_NETWORK if the service
     * returns no request id or with the code from the matching send-result broadcast.
     */
    public void sendData(byte[] data, String targetPkgName, final PassThroughSendDataResultListener listener) {
        SendDataTask task = new SendDataTask(mContext.getPackageName(), data, targetPkgName, listener);
        pushTaskChannelQueue(task);
    }

    public void sendData(String data, String targetPkgName, final PassThroughSendDataResultListener listener) {
        // Encodes with the platform default charset, while the receive side decodes incoming bytes
        // as UTF-8.
        sendData(data.getBytes(), targetPkgName, listener);
    }

    public interface PassThroughSendDataResultListener {
        void onReceiveSendDataResult(int result);
    }

    public interface PassThroughReceiveDataListener {
        void onReceivePassThroughResult(int result, String strData);
    }

    public interface PassThroughReceiveByteArrayListener {
        void onReceivePassThroughResult(int result, byte[] byData);
    }

    /**
     * Static and shared: one string listener and one byte-array listener at a time, each replaced
     * by the next registration and both cleared by unRegDataRecver.
     */
    static PassThroughReceiveDataListener mReceiveDataListener;
    static PassThroughReceiveByteArrayListener mReceiveByteArrayListener;

    /**
     * The listener is stored before the task is queued, so data arriving as soon as the service
     * registers this package reaches it; both register methods queue the same kind of registration
     * task.
     */
    public void regDataRecver(final PassThroughReceiveDataListener listener) {
        mReceiveDataListener = listener;
        ReceiveDataTask task = new ReceiveDataTask(mContext.getPackageName());
        pushTaskChannelQueue(task);
    }

    public void regByteArrayRecver(final PassThroughReceiveByteArrayListener listener) {
        mReceiveByteArrayListener = listener;
        ReceiveDataTask task = new ReceiveDataTask(mContext.getPackageName());
        pushTaskChannelQueue(task);
    }

    /**
     * Both listeners are cleared immediately, so broadcasts that still arrive before the cancel
     * reaches the service are dropped here.
     */
    public void unRegDataRecver() {
        mReceiveDataListener = null;
        mReceiveByteArrayListener = null;
        CancelReceiveDataTask task = new CancelReceiveDataTask(mContext.getPackageName());
        pushTaskChannelQueue(task);
    }
    
    /**
     * Only creation is locked; queueTask just posts a message, so the caller never waits for
     * binding or the remote call.
     */
    private void pushTaskChannelQueue(Task task) {
        synchronized (sLock) {
            if (sTaskChannelManager == null) {
                sTaskChannelManager = new TaskChannelManager(mContext.getApplicationContext());
            }
        }
        sTaskChannelManager.queueTask(task);
    }
    
    /**
     * Compares the version the service side reports for this API name with the local version 1;
     * for example a reported 0 yields false, while 1 or more yields true.
     */
    private boolean isApiCompatible() {
        long dmApiVersion = HealthKitManager.getApiVersion("tws_passthrough_api", mContext);
        long localApiVersion = 1;
        Log.v(TAG, "dmApiVersion = " + dmApiVersion + " , localApiVersion = " + localApiVersion);
        return dmApiVersion >= localApiVersion;
    }

    /**
     * One request replayed against a bound service; if send throws, the task stays queued for a
     * retry.
     */
    private static interface Task {
        void send(IPassThroughService listenerService) throws RemoteException;
    }

    private static class SendDataTask implements Task {
        final String packageName;
        final byte[] oData;
        final String strTargetPkgName;
        final PassThroughSendDataResultListener listener;

        public SendDataTask(String packageName, byte[] oData, String strTargetPkgName, final PassThroughSendDataResultListener listener) {
            this.packageName = packageName;
            this.oData = oData;
            this.strTargetPkgName = strTargetPkgName;
            this.listener = listener;
        }

        @Override
        public void send(IPassThroughService listenerService) throws RemoteException {
            // A positive id means the service accepted the data and will answer with a send-result
            // broadcast carrying that id; the listener stored under it waits for that answer.
            long uuid = listenerService.sendData(packageName, oData, strTargetPkgName);
            if (uuid > 0) {
                synchronized (mSendDataListenerMaps) {
                    mSendDataListenerMaps.put(uuid, listener);
                    Log.v(TAG, "add PassThroughSendDataResultListener into mSendDataListenerMaps, request id : " + uuid);
                }
            } else {
                // Zero or negative means no broadcast will follow, so the failure is reported
                // right here, on the handler thread.
                if (listener != null) {
                    listener.onReceiveSendDataResult(PassThroughDataResultInfo.FAIL_WITH_NETWORK);
                }
            }
        }

        @Override
        public String toString() {
            return "SendDataTask[packageName:" + packageName + "]";
        }
    }

    private static class ReceiveDataTask implements Task {
        final String packageName;

        public ReceiveDataTask(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void send(IPassThroughService listenerService) throws RemoteException {
            listenerService.regDataRecver(packageName);
        }

        @Override
        public String toString() {
            return "ReceiveDataTask[packageName:" + packageName + "]";
        }
    }

    private static class CancelReceiveDataTask implements Task {
        final String packageName;

        public CancelReceiveDataTask(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void send(IPassThroughService listenerService) throws RemoteException {
            listenerService.unRegDataRecver(packageName);
        }

        @Override
        public String toString() {
            return "CancelReceiveDataTask[packageName:" + packageName + "]";
        }
    }

    /**
     * Serialises every request and binding event through mHandler on its own thread: public entry
     * points and ServiceConnection callbacks only post messages, and handleMessage does the work.
     * The same instance is the ServiceConnection for every record, so bindService and
     * unbindService always pass this.
     */
    private static class TaskChannelManager implements Handler.Callback, ServiceConnection {
        private static final int MSG_QUEUE_TASK = 0;
        private static final int MSG_SERVICE_CONNECTED = 1;
        private static final int MSG_SERVICE_DISCONNECTED = 2;
        private static final int MSG_RETRY_LISTENER_QUEUE = 3;
        private static final String KEY_BINDER = "binder";
        private final Map<ComponentName, ListenerServiceRecord> mRecordMap = new HashMap<ComponentName, ListenerServiceRecord>();
        private final Context mContext;
        private final Handler mHandler;
        private final HandlerThread mHandlerThread;

        public TaskChannelManager(Context context) {
            this.mContext = context;
            mHandlerThread = new HandlerThread("HealthKitManager");
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper(), this);
        }

        /**
         * May be called from any thread; the task is handled later in handleMessage.
         */
        public void queueTask(Task task) {
            mHandler.obtainMessage(MSG_QUEUE_TASK, task).sendToTarget();
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Unknown codes return false so the Handler's own handleMessage receives them.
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
                default:
                    break;
            }
            return false;
        }

        private void handleQueueTask(Task task) {
            // Records are refreshed first so a newly installed or removed service is seen; if no
            // service resolves, the map is empty and the task is queued nowhere.
            updateListenerMap();
            for (ListenerServiceRecord record : mRecordMap.values()) {
                // The same Task object goes into every record's queue, so with several components
                // it is sent to each of them.
                record.taskQueue.add(task);
                processListenerQueue(record);
            }
        }

        private void handleServiceConnected(ComponentName componentName, IBinder iBinder) {
            ListenerServiceRecord record = mRecordMap.get(componentName);
            if (record != null) {
                // The interface is set before flushing, and retryCount is reset so later failures
                // back off from 1 second again.
                record.service = IPassThroughService.Stub.asInterface(iBinder);
                record.retryCount = 0;
                processListenerQueue(record);

                // Receivers are registered on each connect and unregistered on each disconnect,
                // keeping the two in step.
                regToRecvSendDataResult();
                regDataReceiver();
            }
        }

        private void handleServiceDisconnected(ComponentName componentName) {
            ListenerServiceRecord record = mRecordMap.get(componentName);
            if (record != null) {
                // Drops the binding and the interface but keeps taskQueue, so pending tasks go out
                // after a later rebind.
                ensureServiceUnbound(record);

                unRegToRecvSendDataResult();
                unRegDataReceiver();
            }
        }

        /**
         * Triggered by the delayed message from scheduleListenerRetry; if the record was removed
         * meanwhile, nothing happens.
         */
        private void handleRetryListenerQueue(ComponentName componentName) {
            ListenerServiceRecord record = mRecordMap.get(componentName);
            if (record != null) {
                processListenerQueue(record);
            }
        }

        /**
         * Called on the main thread; the binder is passed to the handler thread so records are
         * never touched concurrently.
         */
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(TAG, "Connected to service " + componentName);
            mHandler.obtainMessage(MSG_SERVICE_CONNECTED,
                    new ServiceConnectedEvent(componentName, iBinder)).sendToTarget();
        }

        private void updateListenerMap() {
            PackageManager pm = mContext.getPackageManager();
            // Only services in SERVICE_PACKAGE that answer PASSTHROUGH_SERVICE_ACTION are
            // considered.
            List<ResolveInfo> resolveInfos = pm.queryIntentServices(
                    new Intent().setAction(PASSTHROUGH_SERVICE_ACTION).setPackage(SERVICE_PACKAGE),
                    PackageManager.GET_SERVICES);

            Set<ComponentName> enabledListeners = new HashSet<ComponentName>();
            for (ResolveInfo rInfo : resolveInfos) {
                final ComponentName component = new ComponentName(
                        rInfo.serviceInfo.packageName, rInfo.serviceInfo.name);
                final String permission = rInfo.serviceInfo.permission;
                // A service declaring a permission gets no record and therefore receives no tasks.
                if (permission != null) {
                    Log.w(TAG, "Permission present on component " + component
                            + ", not adding listener record.");
                    continue;
                }
                enabledListeners.add(component);
            }

            // Existing records keep their queue and binding, so a refresh does not lose pending
            // tasks.
            for (ComponentName componentName : enabledListeners) {
                if (!mRecordMap.containsKey(componentName)) {
                    Log.d(TAG, "Adding listener record for " + componentName);
                    mRecordMap.put(componentName, new ListenerServiceRecord(componentName));
                }
            }

            // Records whose service no longer resolves are unbound and removed together with any
            // tasks still queued on them.
            Iterator<Map.Entry<ComponentName, ListenerServiceRecord>> i = mRecordMap.entrySet()
                    .iterator();
            while (i.hasNext()) {
                final Map.Entry<ComponentName, ListenerServiceRecord> entry = i.next();
                final ComponentName componentName = entry.getKey();
                if (!enabledListeners.contains(componentName)) {
                    Log.d(TAG, "Removing listener record for " + componentName);
                    ensureServiceUnbound(entry.getValue());
                    i.remove();
                }
            }

        }


        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "Disconnected from service " + componentName);
            mHandler.obtainMessage(MSG_SERVICE_DISCONNECTED, componentName).sendToTarget();
        }

        /**
         * Returns true at once when already bound; a bound record may still have a null service
         * until the connected message is handled.
         */
        private boolean ensureServiceBound(ListenerServiceRecord record) {
            if (record.bound) {
                return true;
            }
            Intent intent = new Intent(PASSTHROUGH_SERVICE_ACTION)
                    .setComponent(record.componentName);
            record.bound = mContext.bindService(intent, this, PASSTHROUGH_SERVICE_BIND_FLAGS);
            if (record.bound) {
                // A successful bind restarts the retry count.
                record.retryCount = 0;
            } else {
                Log.w(TAG, "Unable to bind to listener " + record.componentName);
                mContext.unbindService(this);
            }
            return record.bound;
        }

        private void ensureServiceUnbound(ListenerServiceRecord record) {
            if (record.bound) {
                mContext.unbindService(this);
                record.bound = false;
            }
            // Cleared even when not bound, so processListenerQueue treats the record as unusable
            // until a new connect arrives.
            record.service = null;
        }

        private void scheduleListenerRetry(ListenerServiceRecord record) {
            // At most one pending retry per component; extra calls while one waits do not raise
            // retryCount.
            if (mHandler.hasMessages(MSG_RETRY_LISTENER_QUEUE, record.componentName)) {
                return;
            }
            record.retryCount += 1;
            // With a maximum of 6, the seventh call empties the queue and schedules nothing
            // further.
            if (record.retryCount > TASK_CHANNEL_RETRY_MAX_COUNT) {
                Log.w(TAG, "Giving up on delivering " + record.taskQueue.size() + " tasks to "
                        + record.componentName + " after "
                        + record.retryCount + " retries");
                record.taskQueue.clear();
                return;
            }

            // Doubles per attempt: retryCount 1 gives 1000 ms, 3 gives 4000 ms, 6 gives 32000 ms.
            int delayMs = TASK_CHANNEL_RETRY_BASE_INTERVAL_MS *
                    (1 << (record.retryCount - 1));
            Log.d(TAG, "Scheduling retry for " + delayMs + " ms");
            Message message = mHandler.obtainMessage(MSG_RETRY_LISTENER_QUEUE,
                    record.componentName);
            mHandler.sendMessageDelayed(message, delayMs);
        }

        private void processListenerQueue(ListenerServiceRecord record) {
            Log.d(TAG, "Processing component " + record.componentName + ", "
                    + record.taskQueue.size() + " queued tasks");
            // An empty queue means no bind is attempted.
            if (record.taskQueue.isEmpty()) {
                return;
            }
            // Ensure everything is bound before sending
            if (!ensureServiceBound(record) || record.service == null) {
                // service stays null between a successful bindService and the connected message,
                // so this also covers a bind still in progress; the retry picks the queue up once
                // the interface is set.
                scheduleListenerRetry(record);
                return;
            }
            // Process pending tasks
            for (; ; ) {
                // Peeked before sending and removed only after send returns, so a task that throws
                // stays at the head and order is kept on retry.
                Task task = record.taskQueue.peek();
                if (task == null) {
                    break;
                }
                // Either RemoteException kind stops the loop at the failing task, leaving it and
                // everything behind it for the retry below.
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

            // At this point, we were unable to send all of the tasks
            // (usually because the remote process has died). Schedule
            // a retry to send out any remaining tasks.
            if (!record.taskQueue.isEmpty()) {
                scheduleListenerRetry(record);
            }
        }

        private void regDataReceiver() {
            // Registered without a handler, so onReceive runs on the main thread.
            IntentFilter filter = new IntentFilter("Action.Tws.PassThroughData.Recv");
            mContext.registerReceiver(mReceiveDataReceiver, filter);
        }

        private void unRegDataReceiver() {
            mContext.unregisterReceiver(mReceiveDataReceiver);
        }

        private BroadcastReceiver mReceiveDataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing or empty "Data" extra gives the string listener null, while the
                // byte-array listener gets the array as it came, which may be null or empty.
                byte[] byData = intent.getByteArrayExtra("Data");
                String strData = null;
                if (byData != null && byData.length > 0) {
                    try {
                        strData = new String(byData, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        strData = new String(byData);
                    }
                }
                // Each listener that is set gets the same payload with result 0.
                if (mReceiveDataListener != null) {
                    mReceiveDataListener.onReceivePassThroughResult(0, strData);
                }
                if (mReceiveByteArrayListener != null) {
                    mReceiveByteArrayListener.onReceivePassThroughResult(0, byData);
                }
            }
        };

        private void regToRecvSendDataResult() {
            IntentFilter filter = new IntentFilter("Action.Tws.PassThroughData.SendResult");
            mContext.registerReceiver(mSendDataResultReceiver, filter);
        }

        private void unRegToRecvSendDataResult() {
            mContext.unregisterReceiver(mSendDataResultReceiver);
        }

        private BroadcastReceiver mSendDataResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Locked against SendDataTask.send adding entries from the handler thread.
                synchronized (mSendDataListenerMaps) {
                    Parcelable extra = intent.getParcelableExtra("Result");
                    // The instanceof test also rejects a null extra.
                    if (!(extra instanceof PassThroughDataResultInfo)) {
                        Log.w(TAG, "send result broadcast without result info");
                        return;
                    }
                    PassThroughDataResultInfo info = (PassThroughDataResultInfo) extra;

                    long uuid = info.reqIdRespondTo();
                    // Each id is answered once: its listener is called and then removed; unknown
                    // ids, or ids stored with a null listener, leave the map unchanged.
                    PassThroughSendDataResultListener listener = mSendDataListenerMaps.get(uuid);
                    if (listener != null) {
                        listener.onReceiveSendDataResult(info.errCode());
                        mSendDataListenerMaps.remove(uuid);
                        Log.v(TAG, "remove PassThroughSendDataResultListener from mSendDataListenerMaps, request id : " + uuid);
                    }
                }
            }
        };

        /**
         * Bundles both callback arguments into the single obj of a MSG_SERVICE_CONNECTED message.
         */
        private static class ServiceConnectedEvent {
            final ComponentName componentName;
            final IBinder iBinder;

            public ServiceConnectedEvent(ComponentName componentName, IBinder iBinder) {
                this.componentName = componentName;
                this.iBinder = iBinder;
            }
        }

        /**
         * Per-component state, used only on the handler thread: whether bindService succeeded, the
         * interface once connected, the tasks waiting to be sent and the retries used so far.
         */
        private static class ListenerServiceRecord {
            public final ComponentName componentName;
            public boolean bound = false;
            public IPassThroughService service;
            public LinkedList<Task> taskQueue = new LinkedList<Task>();
            public int retryCount = 0;

            public ListenerServiceRecord(ComponentName componentName) {
                this.componentName = componentName;
            }

        }
    }
}
