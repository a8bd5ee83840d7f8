/*
 * Gives apps location and weather lookups by sending requests to a bound remote service and
 * keeping the results in static caches. Public calls first check the API version, then either
 * answer from a cache or wrap the request as a Task that TaskChannelManager queues on its own
 * handler thread. That thread binds each service found for LBS_SERVICE_ACTION that declares no
 * permission, sends the task, and retries with exponential backoff. A task the service accepts
 * stores its listener under the returned request id, and the broadcast receiver registered on
 * connect later matches result broadcasts to that id, calls the listener and removes it.
 */
package com.tencent.tws.api;

import android.content.BroadcastReceiver;
import com.tencent.tws.api.healthkit.HealthKitManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton returned by getInstance; almost all state is static, so it is shared by every caller
 * and by the channel manager's handler thread.
 */
public class LbsManager {
    private static final String TAG = "LbsManager";
    public static final String LBS_SERVICE_ACTION = "com.tencent.tws.commnbusiness.LBSService";
    public static final String LOCAL_WEATHERINFO_CHANGED = "com.tencent.tws.LOCAL_WEATHERINFO_CHANGED";
    private static LbsManager mInstance = null;
    /**
     * Application context, used for preferences, package lookups and creating the channel manager.
     */
    private final Context mContext;

    /**
     * Pending location listeners keyed by the request id the remote service returns;
     * LocationTask.send fills it on the handler thread and the receiver empties it, both
     * synchronizing on the map itself.
     */
    private static Map<Long, LbsLocationListener> mLocationListenerMaps = new HashMap();
    /**
     * Pending weather listeners keyed by request id, filled by WeatherTask.send and emptied by the
     * receiver under the map's own lock.
     */
    private static Map<Long, LbsWeatherListener> mWeatherListenerMaps = new HashMap();
    /**
     * Weather cache lifetime: 2 h = 7,200,000 ms, added to cacheWeatherInfo.mRestoreTime in
     * isCacheVaild.
     */
    private static long WeatherDelayTimes = 2 * 60 * 60 * 1000;
    /**
     * Weather cache keyed by city name; written by fetchWeatherInfo and by the receiver, read on
     * callers' threads, hence a concurrent map.
     */
    private static ConcurrentHashMap<String, cacheWeatherInfo> mLBSWeatherRecord = new ConcurrentHashMap<String, cacheWeatherInfo>();

    /**
     * Location cache lifetime, 6 h = 21,600,000 ms unless setLocationInfoByAreaLivingTime changes
     * it.
     */
    private static long LBSdelayTimes = 6 * 60 * 60 * 1000;
    /**
     * Last successful location result, served by getLocationInfoByArea until its lifetime ends.
     */
    private static LBSLocationResult mLocalReserveResult = null;
    /**
     * Until the first successful location, Long.MAX_VALUE makes mCacheTime + LBSdelayTimes wrap to
     * a negative number, so the expiry test in getLocationInfoByArea is true; the null check on
     * mLocalReserveResult gives the same result.
     */
    private static long mCacheTime = Long.MAX_VALUE;
    /**
     * Guards writes of mCacheTime from the receiver.
     */
    private static final Object sLock_location = new Object();
    /**
     * City treated as the current location; stays "NONE" until fetchWeatherInfo reads a saved
     * city.
     */
    private static String mLocalPosition = "NONE";

    /**
     * Set when a current-location weather query succeeds; the next LOCAL_WEATHERINFO_CHANGED
     * broadcast clears it and is not passed to mWeatherChangeListener, so exactly one broadcast
     * after such a success is swallowed.
     */
    private static boolean changeFlag = false;

    /**
     * Cached weather for one city; mRestoreTime is when it was stored in ms, while validity is
     * judged with WeatherDelayTimes rather than mLivingTime.
     */
    private static class cacheWeatherInfo {
        public String mPosition;
        public long mRestoreTime;
        public long mLivingTime;
        public LBSWeatherResult mRecord;

        public cacheWeatherInfo(String position, long restoretime, long liveTime,
                LBSWeatherResult record) {
            mPosition = position;
            mRestoreTime = restoretime;
            mLivingTime = liveTime;
            mRecord = record;
        }

        /**
         * Valid for WeatherDelayTimes after storing: stored at 1,000,000 ms it stays valid until
         * just before 8,200,000 ms. An entry loaded with the default mRestoreTime of -1 ends at
         * 7,199,999 ms, so it always counts as expired.
         */
        boolean isCacheVaild() {
            if (System.currentTimeMillis() < mRestoreTime + WeatherDelayTimes) {
                return true;
            }
            return false;
        }
    }

    /**
     * Loads weather saved in the "weather" preferences of the com.tencent.tws.watchside package
     * into mLBSWeatherRecord under its saved city, and updates mLocalPosition to that city. It
     * returns early without touching the cache when the package is missing, no city is saved, the
     * string set is absent, or any entry is null or fails to parse.
     */
    private void fetchWeatherInfo(String positionAsk) {
        Log.d(TAG, "fetch from file is start");
        SharedPreferences sp = null;
        try {
            // Another package's preferences are reached through its package context;
            // NameNotFoundException, thrown when that package is not installed, ends the load.
            Context persistCtx = mContext.createPackageContext("com.tencent.tws.watchside",
                    Context.CONTEXT_IGNORE_SECURITY);
            sp = persistCtx.getSharedPreferences("weather",
                    Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);
            Log.d(TAG, "getSharePrefence is ok now ");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        if (sp == null) {
            return;
        }
        String strName = sp.getString("city", "NONE");
        long savetime = sp.getLong("mRestoreTime", -1);
        long longLifeTime = sp.getLong("mLivingTime", -1);
        Set<String> oriWeatherInfoPackageSet = null;
        oriWeatherInfoPackageSet = sp.getStringSet("weatherInfo", null);
        Log.d(TAG, "fetch from file is middle1");
        // "NONE" is the default returned when no city has been saved.
        if (strName.equals("NONE")) {
            return;
        }
        // mLocalPosition is updated before the weather set is checked, so later lookups use the
        // saved city even when no weather data follows.
        if (!mLocalPosition.equals(strName)) {
            // reboot or city changed
            mLocalPosition = strName;
            Log.d(TAG, "reboot first time now");
        }
        if (oriWeatherInfoPackageSet == null) {
            return;
        }
        Log.d(TAG, "fetch from file is middle2");
        // One slot per stored string; each string carries its own index, so entries are placed by
        // index rather than by set iteration order, and that index must lie between 0 and size-1.
        WeatherInfo[] weatherInfoPackageSet = new WeatherInfo[oriWeatherInfoPackageSet.size()];

        Iterator<String> iter = oriWeatherInfoPackageSet.iterator();
        while (iter.hasNext()) {
            String info = iter.next();
            // A single bad entry abandons the whole load, leaving any earlier cache entry for this
            // city as it was.
            if (info == null) {
                return;
            }
            WeatherInfo.InternalWeatherInfo internalWeatherInfo = WeatherInfo.StringToWeatherInfo(info);
            if (internalWeatherInfo == null) {
                return;
            } else {
                weatherInfoPackageSet[internalWeatherInfo.index] = internalWeatherInfo.info;
            }
        }
        LBSWeatherResult result = new LBSWeatherResult(weatherInfoPackageSet, -1, 0);
        // Replaces the cache entry for the saved city, keeping the saved time and lifetime so
        // isCacheVaild judges the restored data by when it was first stored.
        mLBSWeatherRecord.put(strName, new cacheWeatherInfo(strName, savetime, longLifeTime, result));
        Log.d(TAG, "fetch from file is ok " + weatherInfoPackageSet[1].toString());
    }

    /**
     * Sets the location cache lifetime in ms for every instance; negative values are ignored, and
     * 0 makes every getLocationInfoByArea call query the service.
     */
    public void setLocationInfoByAreaLivingTime(int time) {
        if (time < 0) {
            return;
        }
        LBSdelayTimes = time;
    }

    /**
     * One request to a bound service; a RemoteException from send keeps the task queued for a
     * later retry.
     */
    private interface Task {
        public void send(ILbsApiService service) throws RemoteException;
    }

    /**
     * Carries the onServiceConnected arguments from the binder thread to the handler thread.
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
     * Per-service state touched only on the handler thread: whether bindService succeeded, the
     * binder proxy once connected, pending tasks, and the current retry count.
     */
    private static class LbsServieRecord {
        public final ComponentName componentName;
        public boolean bound = false;
        public ILbsApiService service;
        public LinkedList<Task> taskQueue = new LinkedList<Task>();
        public int retryCount = 0;

        public LbsServieRecord(ComponentName name) {
            componentName = name;
        }
    }

    /**
     * All binding, sending and retrying happens on one HandlerThread: queueTask and the
     * ServiceConnection callbacks only post messages, so mRecordMap and the records are used from
     * a single thread and need no locks.
     */
    private static class TaskChannelManager implements Handler.Callback,
            ServiceConnection {
        private static final int MSG_QUEUE_TASK = 0;
        private static final int MSG_SERVICE_CONNECTED = 1;
        private static final int MSG_SERVICE_DISCONNECTED = 2;
        private static final int MSG_RETRY_LISTENER_QUEUE = 3;

        private static final String KEY_BINDER = "binder";

        private final Context mContext;
        private final Handler mHandler;
        private final HandlerThread mHandlerThread;
        private final Map<ComponentName, LbsServieRecord> mRecordMap = new HashMap<ComponentName, LbsServieRecord>();
        private LbsBroadcastReceive mLbsBroadcastReceive = null;

        /**
         * Starts the handler thread at once; the broadcast receiver is created here but registered
         * only when a service connects.
         */
        public TaskChannelManager(Context context) {
            mContext = context;
            mHandlerThread = new HandlerThread(TAG);
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper(), this);
            if (mLbsBroadcastReceive == null) {
                mLbsBroadcastReceive = new LbsBroadcastReceive();
            }
        }

        /**
         * Runs the runnable on the handler thread after timeDelay ms.
         */
        public void PostDelayRunnable(Runnable runnable, long timeDelay) {
            mHandler.postDelayed(runnable, timeDelay);
        }

        /**
         * Posting keeps tasks in submission order and moves all queue work onto the handler
         * thread.
         */
        public void queueTask(Task task) {
            mHandler.obtainMessage(MSG_QUEUE_TASK, task).sendToTarget();
        }

        /**
         * Unknown message codes return false so the Handler does not treat them as handled.
         */
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_QUEUE_TASK:
                    handleQueueTask((Task) msg.obj);
                    return true;
                case MSG_SERVICE_CONNECTED: {
                    ServiceConnectedEvent event = (ServiceConnectedEvent) msg.obj;
                    handleServiceConnected(event.componentName, event.iBinder);
                    return true;
                }
                case MSG_SERVICE_DISCONNECTED: {
                    handleServiceDisconnected((ComponentName) msg.obj);
                    return true;
                }
                case MSG_RETRY_LISTENER_QUEUE: {
                    handleRetryListenerQueue((ComponentName) msg.obj);
                    return true;
                }
            }
            return false;
        }

        /**
         * Refreshes the service list before each task, then appends the same task to every
         * record's queue, so each matching service receives it; when no service matches, the task
         * is not stored and its listener is never called.
         */
        private void handleQueueTask(Task task) {
            updateListenerMap();
            for (LbsServieRecord record : mRecordMap.values()) {
                record.taskQueue.add(task);
                processListenerQueue(record);
            }
        }

        /**
         * A connection from a component no longer in mRecordMap is ignored; otherwise the binder
         * is stored, retries restart from zero, the queue is drained, and result broadcasts start
         * being received.
         */
        private void handleServiceConnected(ComponentName component, IBinder binder) {
            LbsServieRecord record = mRecordMap.get(component);
            if (record != null) {
                record.service = ILbsApiService.Stub.asInterface(binder);
                record.retryCount = 0;
                processListenerQueue(record);
                registerLbsBroadcast();
            }
        }

        /**
         * Drops the binder and unbinds, then stops receiving result broadcasts; queued tasks stay
         * and are sent once processListenerQueue binds again.
         */
        private void handleServiceDisconnected(ComponentName component) {
            LbsServieRecord record = mRecordMap.get(component);
            if (record != null) {
                ensureServiceUnbound(record);
                unRegisterLbsBroadcast();
            }
        }

        /**
         * The delayed retry repeats the full processing, including a new bind attempt when the
         * record is unbound.
         */
        private void handleRetryListenerQueue(ComponentName component) {
            LbsServieRecord record = mRecordMap.get(component);
            if (record != null) {
                processListenerQueue(record);
            }
        }

        /**
         * Called on the main thread, so the work is handed to the handler thread that owns the
         * records.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Connected to service " + name);
            }
            mHandler.obtainMessage(MSG_SERVICE_CONNECTED, new ServiceConnectedEvent(name, binder))
                    .sendToTarget();
        }

        /**
         * Rebuilds mRecordMap from the services answering LBS_SERVICE_ACTION: components that
         * declare a permission are skipped, new components get a fresh record, and records whose
         * component vanished are unbound and removed with their queued tasks.
         */
        private void updateListenerMap() {
            PackageManager pm = mContext.getPackageManager();
            List<ResolveInfo> serviceInfos = pm.queryIntentServices(new Intent()
                    .setAction(LBS_SERVICE_ACTION),
                    PackageManager.GET_SERVICES);
            Set<ComponentName> newLbsComponentSet = new HashSet<ComponentName>();
            for (ResolveInfo info : serviceInfos) {
                Log.v(TAG, "updateListenerMap : " + info.serviceInfo.packageName);
                ComponentName componentName = new ComponentName(info.serviceInfo.packageName,
                        info.serviceInfo.name);
                if (info.serviceInfo.permission != null) {
                    Log.w(TAG, "Permission present on component " + componentName
                            + ", not adding listener record.");
                } else {
                    newLbsComponentSet.add(componentName);
                }
            }
            Iterator<ComponentName> newIter = newLbsComponentSet.iterator();
            while (newIter.hasNext()) {
                ComponentName component = newIter.next();
                if (!mRecordMap.containsKey(component)) {
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "Adding listener record for " + component);
                    }
                    mRecordMap.put(component, new LbsServieRecord(component));
                }
            }
            // Removing through the iterator avoids ConcurrentModificationException while walking
            // the map.
            Iterator<Map.Entry<ComponentName, LbsServieRecord>> oldIter = mRecordMap.entrySet()
                    .iterator();
            while (oldIter.hasNext()) {
                Map.Entry<ComponentName, LbsServieRecord> oldEntry = oldIter.next();
                if (!newLbsComponentSet.contains(oldEntry.getKey())) {
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "Removing listener record for " + oldEntry.getKey());
                    }
                    ensureServiceUnbound(oldEntry.getValue());
                    oldIter.remove();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Disconnected from service " + name);
            }
            mHandler.obtainMessage(MSG_SERVICE_DISCONNECTED, name).sendToTarget();
        }

        /**
         * Binds at most once per record; true only means bindService accepted the request, since
         * the binder arrives later through onServiceConnected, which is why callers also check
         * record.service.
         */
        private boolean ensureServiceBound(LbsServieRecord record) {
            if (record.bound) {
                return true;
            }

            Intent intent = new Intent(LBS_SERVICE_ACTION).setComponent(record.componentName);
            record.bound = mContext.bindService(intent, this, LBS_SERVICE_BIND_FLAGS);
            if (record.bound) {
                record.retryCount = 0;
            } else {
                Log.w(TAG, "Unable to bind to listener " + record.componentName);
                mContext.unbindService(this);
            }

            return record.bound;
        }

        /**
         * Clears the binder even when the record was not bound, so processListenerQueue treats the
         * record as unconnected.
         */
        private void ensureServiceUnbound(LbsServieRecord record) {
            if (record.bound) {
                mContext.unbindService(this);
                record.bound = false;
            }

            record.service = null;
        }

        /**
         * At most one retry message per component is pending. Each call raises retryCount, and
         * once it passes TASK_CHANNEL_RETRY_MAX_COUNT the queued tasks are dropped without calling
         * their listeners.
         */
        private void scheduleListenerRetry(LbsServieRecord record) {
            if (mHandler.hasMessages(MSG_RETRY_LISTENER_QUEUE, record.componentName)) {
                return;
            }

            record.retryCount++;
            if (record.retryCount > TASK_CHANNEL_RETRY_MAX_COUNT) {
                Log.w(TAG, "Giving up on delivering " + record.taskQueue.size() + " tasks to "
                        + record.componentName
                        + " after " + record.retryCount + " retries");
                record.taskQueue.clear();
                return;
            }

            // Delay doubles per attempt: retryCount 3 gives (1 << 2) * 1000 = 4000 ms, and the six
            // allowed attempts wait 1, 2, 4, 8, 16 and 32 s.
            int delay = (1 << (record.retryCount - 1)) * TASK_CHANNEL_RETRY_BASE_INTERVAL_MS;
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Scheduling retry for " + delay + " ms");
            }

            Message msg = mHandler.obtainMessage(MSG_RETRY_LISTENER_QUEUE, record.componentName);
            mHandler.sendMessageDelayed(msg, delay);
        }

        /**
         * Sends queued tasks in order and removes each only after send returns, so a task whose
         * send throws stays at the head and the others wait behind it; an empty queue returns
         * without binding.
         */
        private void processListenerQueue(LbsServieRecord record) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Processing component " + record.componentName + ", "
                        + record.taskQueue.size()
                        + " queued tasks");
            }
            if (record.taskQueue.isEmpty()) {
                return;
            }
            // Binding can succeed before the binder arrives; both cases schedule a retry, and
            // handleServiceConnected drains the queue as soon as the binder comes.
            if (!ensureServiceBound(record) || record.service == null) {
                scheduleListenerRetry(record);
                return;
            }

            Task task;
            while ((task = record.taskQueue.peek()) != null) {
                try {
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "Sending task " + task);
                    }
                    task.send(record.service);
                    record.taskQueue.remove();
                } catch (DeadObjectException e) {
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "Remote service has died: " + record.componentName);
                    }
                    break;
                } catch (RemoteException e) {
                    Log.w(TAG, "RemoteException communicating with " + record.componentName, e);
                    break;
                }
            }
            if (!record.taskQueue.isEmpty()) {
                scheduleListenerRetry(record);
            }
        }

        /**
         * Registered on the application context without a Handler, so onReceive runs on the main
         * thread while tasks are sent from the handler thread.
         */
        private void registerLbsBroadcast() {

            IntentFilter filter = new IntentFilter();
            filter.addAction("Action.Tws.LbsGetWeatherResult");
            filter.addAction("Action.Tws.LbsGetLocationResult");
            filter.addAction(LOCAL_WEATHERINFO_CHANGED);
            mContext.registerReceiver(mLbsBroadcastReceive, filter);
        }

        private void unRegisterLbsBroadcast() {
            mContext.unregisterReceiver(mLbsBroadcastReceive);
        }

        /**
         * Shares the listener maps with tasks on the handler thread, hence the synchronized
         * blocks; a broadcast whose request id has no pending listener is ignored.
         */
        private class LbsBroadcastReceive extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.v(TAG, "onReceive  ++++++++++++++++++++++++ " + action);
                if (action.equals("Action.Tws.LbsGetLocationResult")) {
                    LBSLocationResult oResult = intent
                            .getParcelableExtra("Result");
                    long requestId = oResult.m_lRequestId;
                    Log.v(TAG, "oResult :::::::: " + oResult.m_strCity + " , requestId = "
                            + requestId);
                    synchronized (mLocationListenerMaps) {
                        LbsLocationListener listener = mLocationListenerMaps.get(requestId);
                        if (listener != null) {
                            listener.onReceiveLbsLocation(oResult.m_iResultCode, oResult);
                            // Only a result code of 0 becomes the cached location, and storing it
                            // restarts the LBSdelayTimes lifetime.
                            if (oResult.m_iResultCode == 0) {
                                mLocalReserveResult = oResult;
                                Log.d(TAG, "cache locationByarea now");
                                synchronized (sLock_location) {
                                    mCacheTime = System.currentTimeMillis();
                                }
                            }
                            mLocationListenerMaps.remove(requestId);
                            Log.v(TAG, "remove LbsLocationListener from mListenerMaps id : "
                                    + requestId);
                        }
                    }
                } else if (action.equals("Action.Tws.LbsGetWeatherResult")) {
                    LBSWeatherResult oResult = intent
                            .getParcelableExtra("Result");
                    long requestId = oResult.mRequestId;
                    Log.v(TAG, "requestId = " + requestId);
                    synchronized (mWeatherListenerMaps) {
                        LbsWeatherListener listener = mWeatherListenerMaps.get(requestId);
                        if (listener != null) {
                            // A current-location query gets the result directly, because its
                            // wrapper applies its own cache fallback; other listeners have a
                            // successful result cached before they are called.
                            if (listener instanceof LbsWeatherListenerNew) {

                                listener.onReceiveLbsWeather(oResult.mResultCode, oResult);
                            } else {
                                if (oResult.mResultCode == 0) {
                                    WeatherInfo[] aResult = oResult.getWeatherInfos();
                                    if (aResult != null) {
                                        // The cache key comes from the first WeatherInfo's city
                                        // name, not from the city that was requested.
                                        String cityName = aResult[0].mCityName;
                                        mLBSWeatherRecord.put(cityName, new cacheWeatherInfo(
                                                cityName, System.currentTimeMillis(),
                                                WeatherDelayTimes, oResult));
                                    }
                                    listener.onReceiveLbsWeather(oResult.mResultCode, oResult);
                                    Log.d(TAG, "we put cache value for this  city");
                                } else {
                                    listener.onReceiveLbsWeather(oResult.mResultCode, oResult);
                                }
                            }
                            mWeatherListenerMaps.remove(requestId);
                            Log.v(TAG, "remove LbsWeatherListener from mListenerMaps id : "
                                    + requestId);
                        }
                    }
                } else if (action.equals(LOCAL_WEATHERINFO_CHANGED)) {
                    // Consumes the one broadcast following a current-location success; later
                    // broadcasts reach mWeatherChangeListener.
                    if (changeFlag) {
                        changeFlag = false;
                        return;
                    }
                    LBSWeatherResult oResult = intent
                            .getParcelableExtra("Result");
                    Log.d(TAG, "get here");
                    if (mWeatherChangeListener != null) {
                        mWeatherChangeListener.onWeatherInfoChange(true, oResult);
                    }
                }
            }
        }
    }

    /**
     * Asks the service for the location on the handler thread. An accepted request (errCode 0)
     * parks the listener under the returned id for the receiver; any other code is reported at
     * once with a null result; a null reply calls nothing.
     */
    private static class LocationTask implements Task {
        final String packageName;
        final LbsLocationListener listener;

        public LocationTask(String packageName, LbsLocationListener listener) {
            this.packageName = packageName;
            this.listener = listener;
        }

        public void send(ILbsApiService service) throws RemoteException {
            LBSApiResult result = service.asyncGetLocationInfo(packageName);
            if (result != null) {
                if (result.errCode() == 0) {
                    synchronized (mLocationListenerMaps) {
                        mLocationListenerMaps.put(result.apiReqId(), listener);
                    }
                    Log.v(TAG, "add LocationListener  into mListenerMaps id : "
                            + result.apiReqId());
                } else {
                    listener.onReceiveLbsLocation(result.errCode(), null);
                }
            }
        }

        @Override
        public String toString() {
            return "LocationTask[" + "packageName:" + packageName + "]";
        }
    }

    /**
     * Weather request sent on the handler thread; an accepted request parks the listener under the
     * returned id, any other code is reported at once with a null result.
     */
    private static class WeatherTask implements Task {
        final String packageName;
        final String cityName;
        final String lowerCaseLanguageCode;
        final LbsWeatherListener listener;

        public WeatherTask(String packageName, LbsWeatherListener listener) {
            this(packageName, "", "", listener);
        }

        public WeatherTask(String packageName, String cityName, LbsWeatherListener listener) {
            this(packageName, cityName, "", listener);
        }

        public WeatherTask(String packageName, String cityName, String lowerCaseLanguageCode,
                LbsWeatherListener listener) {
            this.packageName = packageName;
            this.cityName = cityName;
            this.listener = listener;
            this.lowerCaseLanguageCode = lowerCaseLanguageCode;
        }

        public void send(ILbsApiService service) throws RemoteException {
            LBSApiResult result = null;
            // Chooses the remote call: no city and no language gives the plain call, a city alone
            // gives the city call, and any language code gives the city-and-language call even
            // with an empty city, as getWeatherInfo does when it passes "" and "zh".
            if (TextUtils.isEmpty(lowerCaseLanguageCode) && TextUtils.isEmpty(cityName)) {
                result = service.asyncGetWeatherInfo(packageName);
            } else if (TextUtils.isEmpty(lowerCaseLanguageCode) && !TextUtils.isEmpty(cityName)) {
                result = service.asyncGetWeatherInfoWithCity(packageName, cityName);
            } else {
                result = service.asyncGetWeatherInfoWithCityAndLanguageCode(packageName, cityName,
                        lowerCaseLanguageCode);
            }
            if (result != null) {
                if (result.errCode() == 0) {
                    synchronized (mWeatherListenerMaps) {
                        mWeatherListenerMaps.put(result.apiReqId(), listener);
                    }
                    Log.v(TAG, "add WeatherListener  into mListenerMaps id : " + result.apiReqId());
                } else {
                    listener.onReceiveLbsWeather(result.errCode(), null);
                }
            }
        }

        @Override
        public String toString() {
            return "WeatherTask[" + "packageName:" + packageName +
                    ", cityName:" + cityName +
                    ", lowerCaseLanguageCode:" + lowerCaseLanguageCode +
                    "]";
        }
    }

    /**
     * Guards lazy creation of the shared sTaskChannelManager.
     */
    private static final Object sLock = new Object();
    private static TaskChannelManager sTaskChannelManager;
    /**
     * Only one change listener is kept; registering again replaces the previous one.
     */
    private static WeatherChangeListener mWeatherChangeListener;
    /**
     * Flags used when binding to a single service.
     */
    private static final int LBS_SERVICE_BIND_FLAGS = Context.BIND_AUTO_CREATE;

    /**
     * Retry delay for bind to a single service.
     * 
     * Retries are exponentially backed off, so the nth retry will be delayed by ((2^(n-1)) *
     * TASK_CHANNEL_RETRY_BASE_INTERVAL_MS) ms.
     */
    private static final int TASK_CHANNEL_RETRY_BASE_INTERVAL_MS = 1000;

    /**
     * Maximum number of retries to attempt bind to a single service.
     * 
     * If we are unable to bind after this interval, we give up on delivering the task(s).
     */
    private static final int TASK_CHANNEL_RETRY_MAX_COUNT = 6;

    public void registerLocalWeatherChangerListener(WeatherChangeListener listener) {
        mWeatherChangeListener = listener;
    }

    public void unRegisterLocalWeatherChangerListener() {
        mWeatherChangeListener = null;
    }

    /**
     * Synchronized so that concurrent first calls create one instance; the context of the first
     * call is the one kept, yet a null context is rejected on every call.
     */
    public static synchronized LbsManager getInstance(final Context context) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        if (context.getApplicationContext() == null) {
            throw new NullPointerException("application context is null");
        }
        if (mInstance == null) {
            mInstance = new LbsManager(context);
        }
        return mInstance;
    }

    /**
     * Keeps the application context, which outlives the context the caller passes in.
     */
    private LbsManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public interface LbsLocationListener {

        /**
         * The result of an asynchronous location query.
         * 
         * @param errCode result code, 0 on success
         */
        public void onReceiveLbsLocation(int errCode, LBSLocationResult lbsLocation);
    }

    public interface LbsWeatherListener {
        public void onReceiveLbsWeather(int errCode, LBSWeatherResult lbsWeather);
    }

    /**
     * Wraps a caller's listener for current-location weather: on success it sets changeFlag, and
     * on failure it may replace the result with the cached record for mLocalPosition, chosen by
     * time of day, before calling the caller's listener.
     */
    private class LbsWeatherListenerNew implements LbsWeatherListener {
        private LbsWeatherListener inner;

        public LbsWeatherListenerNew(LbsWeatherListener in) {
            inner = in;
        }

        @Override
        public void onReceiveLbsWeather(int errCode, LBSWeatherResult lbsWeather) {
            if (errCode == 0) {
                changeFlag = true;
                Log.d(TAG, "cache locale weather now + " + mLocalPosition);
            } else {
                // if watch does not synced from phone, we get cache value 
                Log.d(TAG, "i come here");
                // Falls back only when the current city has a cache entry; an entry stored before
                // yesterday's midnight leaves the failure as it is.
                if (mLBSWeatherRecord.get(mLocalPosition) != null) {
                    long timeElapse = System.currentTimeMillis();
                    long cacheRestoreTime = mLBSWeatherRecord.get(mLocalPosition).mRestoreTime;
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timeElapse);
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);
                    int second = calendar.get(Calendar.SECOND);
                    // Local midnight less the milliseconds: at 09:15:20.500 it gives now -
                    // 33,320,000 ms = 00:00:00.500.
                    long todayMoningTime = timeElapse - hour * 60 * 60 * 1000 - minute * 60 * 1000
                            - second * 1000;
                    // From 08:31:00 on, only data stored today, between midnight and now, is used,
                    // with code 0.
                    if ((hour == 8 && minute > 30) || hour > 8) {
                        if (todayMoningTime <= cacheRestoreTime && cacheRestoreTime < timeElapse) {
                            lbsWeather = mLBSWeatherRecord.get(mLocalPosition).mRecord;
                            errCode = 0;
                            Log.d(TAG, "get cache 8:30 before");
                        }
                    } else {
                        // Before 08:31, data from yesterday is returned with code 16, while data
                        // from earlier today is returned with code 0; the two time ranges do not
                        // overlap.
                        if (cacheRestoreTime >= todayMoningTime - 24 * 60 * 60 * 1000
                                && cacheRestoreTime < todayMoningTime) {
                            errCode = 16;
                            lbsWeather = mLBSWeatherRecord.get(mLocalPosition).mRecord;
                            Log.d(TAG, "get yesterday data");
                        }
                        if (cacheRestoreTime >= todayMoningTime && cacheRestoreTime < timeElapse) {
                            lbsWeather = mLBSWeatherRecord.get(mLocalPosition).mRecord;
                            errCode = 0;
                            Log.d(TAG, "get today early data");
                        }
                    }
                }
            }
            // The caller's listener is called once in every case, with either the service's values
            // or the substituted cache values.
            inner.onReceiveLbsWeather(errCode, lbsWeather);
        }
    }

    /**
     * Without a compatible API version the listener gets code 4 and a null result at once, on the
     * caller's thread.
     */
    public void getLoactionInfo(LbsLocationListener listener) {
        if (!isApiCompatible()) {
            listener.onReceiveLbsLocation(4, null);
            return;
        }
        pushTaskChannelQueue(new LocationTask(mContext.getPackageName(), listener));
    }

    /**
     * Cached at time T with the default lifetime, a call at T+5 h returns the cached result
     * synchronously, while a call at T+6 h queries the service.
     */
    public void getLocationInfoByArea(LbsLocationListener listener) {
        long timeElapse = System.currentTimeMillis();
        // use the cached location only while it is still within its living time
        if (timeElapse >= mCacheTime + LBSdelayTimes || mLocalReserveResult == null) {
            getLoactionInfo(listener);
            return;
        }
        Log.d(TAG, "getLocationInfoByArea cache value");
        listener.onReceiveLbsLocation(mLocalReserveResult.m_iResultCode, mLocalReserveResult);
    }

    /**
     * Uses "zh" as the language code.
     */
    public void getWeatherInfo(LbsWeatherListener listener) {
        getWeatherInfo(listener, "zh");
    }

    public void getWeatherInfo(LbsWeatherListener listener, String languageCode) {
        // Reads the saved preferences on every call, before the version check, so mLocalPosition
        // and its cache entry reflect the latest saved city.
        fetchWeatherInfo(mLocalPosition);
        if (!isApiCompatible()) {
            if (listener != null) {
                listener.onReceiveLbsWeather(1, null);
            }
            return;
        }
        // On a miss or expired entry the request goes out wrapped in LbsWeatherListenerNew; the
        // receiver does not cache results for that wrapper, so this cache is filled only through
        // fetchWeatherInfo or by city queries that return the same city name.
        if (!mLBSWeatherRecord.containsKey(mLocalPosition)
                || !mLBSWeatherRecord.get(mLocalPosition).isCacheVaild()) {
            pushTaskChannelQueue(new WeatherTask(mContext.getPackageName(), "", languageCode,
                    new LbsWeatherListenerNew(listener)));
        } else {
            // A valid cached entry answers synchronously on the caller's thread.
            listener.onReceiveLbsWeather(mLBSWeatherRecord.get(mLocalPosition).mRecord.mResultCode,
                    mLBSWeatherRecord.get(mLocalPosition).mRecord);
        }
    }

    public void getWeatherInfoWithCity(String city, LbsWeatherListener listener) {
        getWeatherInfoWithCity(city, "zh", listener);
    }

    /**
     * City lookups use the exact city string as the cache key; the listener is passed unwrapped,
     * so a successful result is cached by the receiver under the city name inside the result.
     */
    public void getWeatherInfoWithCity(String city, String languageCode, LbsWeatherListener listener) {
        if (!isApiCompatible()) {
            if (listener != null) {
                listener.onReceiveLbsWeather(1, null);
            }
            return;
        }
        if (!mLBSWeatherRecord.containsKey(city) || !mLBSWeatherRecord.get(city).isCacheVaild()) {
            pushTaskChannelQueue(new WeatherTask(mContext.getPackageName(), city, languageCode,
                    listener));
        } else {
            Log.d(TAG, "we get cache value from city");
            listener.onReceiveLbsWeather(mLBSWeatherRecord.get(city).mRecord.mResultCode,
                    mLBSWeatherRecord.get(city).mRecord);
        }
    }

    /**
     * The manager is created at most once under sLock, using the application context; queueTask
     * then posts the task to its thread.
     */
    private void pushTaskChannelQueue(Task task) {
        synchronized (sLock) {
            if (sTaskChannelManager == null) {
                sTaskChannelManager = new TaskChannelManager(
                        mContext.getApplicationContext());
            }
        }
        sTaskChannelManager.queueTask(task);
    }

    /**
     * Compares the version HealthKitManager reports for "tws_lbs_api" against 1.
     */
    private boolean isApiCompatible() {
        return HealthKitManager.getApiVersion("tws_lbs_api",
                mContext) >= 1L;
    }

    /**
     * Receives the result carried by LOCAL_WEATHERINFO_CHANGED broadcasts; bChange is passed as
     * true by the only call site.
     */
    public interface WeatherChangeListener {
        public void onWeatherInfoChange(boolean bChange, LBSWeatherResult lbsWeather);
    }
}
