/*
 * Serves weather and location data to a client app in two ways. Weather cached by a content
 * provider is read synchronously and checked for staleness, while city-weather and location
 * requests are posted to a worker HandlerThread that binds a remote LBS service and forwards
 * request packages to it. Each request gets an id from the counter seds, and its listener is
 * stored under that id in a static map; service callbacks post replies back to the worker, which
 * looks up, removes and invokes the listener. Requests made before the connection completes wait
 * in mSendCache until onServiceConnected posts WHEN_SERVICE_CONNECT, and stopLBSService resets all
 * of this state.
 */
package com.tencent.tws.api;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationAndWeatherManager implements Handler.Callback{
    private static final String TAG = LocationAndWeatherManager.class.toString();
    /**
     * Created once by getInstance and returned on every later call.
     */
    private static LocationAndWeatherManager sInstance;
    private HandlerThread mWorkerThread;
    private Handler mThreadHandler;
    private Context mContext;
    private ContentResolver mResolver;
    private WeatherChangeListener mWeatherChangeListener;
    private LBSWeatherResult mInfo;
    /**
     * fetchWeatherInfo reads these columns by index 0, 1 and 2, so their order here fixes which
     * value lands in city, store time and payload.
     */
    private static final Uri WEATHER_URI = Uri.parse("content://com.tencent.tws.provider.weather/weather");
    private static final String[] COLUMN_NAMES = new String[] { "city", "storeTime","weatherinfo"};
    //下面的数据是和通讯服务交互
    private final static String LBSSERVICE_INTENT = "com.tws.commonservice.LBSGloableManagerService";
    /**
     * Shared id source for weather and location requests, so ids in the two listener maps never
     * collide; it is only incremented inside handleMessage on the worker thread.
     */
    private static long seds = 0;
    /**
     * Message codes 1 to 10 are dispatched by handleMessage on mThreadHandler; codes above 3 are
     * declared further down.
     */
    private final int ADD_WEATHER_REQUEST = 1;
    private final int ADD_WEATHER_REPLY = 2;
    private final int DEAL_WEATHER_REPLY = 3;

    /**
     * The same two binder objects are passed to registerWeatherCallBack and
     * unnRegisterWeatherCallBack, so they must not be replaced while registered.
     */
    WeatherRequestCallBack mWeatherCallBack = new WeatherRequestCallBack();
    LocationRequestCallBack mLocationCallBack = new LocationRequestCallBack();


    /** 绑定服务的重试次数 */
    int retryTimes = 0;

    private final int ADD_LOCATION_REQUEST = 4;
    private final int ADD_LOCATION_REPLY = 5;
    private final int DEAL_LOCATION_REPLY = 6;
    private final int WHEN_SERVICE_CONNECT = 7;
    private final int WHEN_SERVICE_DISCONNECT = 8;
    private final int RETRY_BIND_SERVICE = 9;
    private final int CLEAR_MANAGER_CONTENT = 10;
    /**
     * Null until onServiceConnected runs, and set back to null on disconnect and in
     * CLEAR_MANAGER_CONTENT.
     */
    LbsRequest mLbsRequestService = null;
    /** 服务是否开启*/
    boolean isServiceStart = false;
    /** 服务是否已连接*/
    boolean serviceIsok = false;
    /** 服务是否可用 */
    boolean registerResultIsOk = false;
    /** 是否允许继续发送请求 */
    boolean mPermitSendData = true;
    /**
     * Holds packages created while serviceIsok is false; the WHEN_SERVICE_CONNECT branch drains
     * it.
     */
    private static BlockingQueue<LBSRequestPackage> mSendCache = new LinkedBlockingQueue<LBSRequestPackage>();
    /**
     * Maps request id to the waiting listener; entries are added and removed only from
     * handleMessage and the methods it calls, all on the worker thread.
     */
    private static Map<Long, LbsLocationListener> mLocationListenerMaps = new HashMap<Long, LbsLocationListener>();
    private static Map<Long, LbsWeatherListener> mWeatherListenerMaps = new HashMap<Long, LbsWeatherListener>();

    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms, the two-hour age used by the third staleness check in
     * fetchWeatherInfo.
     */
    private static long WeatherDelayTimes = 2*60*60*1000;

    private ServiceConnection m_oServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // registerResultIsOk is set before the remote call and cleared if it throws, while
            // serviceIsok becomes true either way, so queued requests are still flushed and
            // sendTaskToService then answers each with code 5.
            mLbsRequestService = LbsRequest.Stub.asInterface(service);
            registerResultIsOk = true;
            try {
                mLbsRequestService.registerWeatherCallBack(mContext.getPackageName(), mWeatherCallBack, mLocationCallBack);
            } catch (RemoteException e) {
                e.printStackTrace();
                registerResultIsOk = false;
            }
            serviceIsok = true;
            mThreadHandler.sendEmptyMessage(WHEN_SERVICE_CONNECT);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mLbsRequestService = null;
            serviceIsok = false;
            registerResultIsOk = false;
            // The worker takes no action for this message; later requests see serviceIsok false
            // and are queued again.
            mThreadHandler.sendEmptyMessage(WHEN_SERVICE_DISCONNECT);
        }
    };

    /**
     * Runs on the looper of the thread that built the singleton and delivers the latest snapshot
     * only when both mInfo and a change listener are set.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (mInfo != null && mWeatherChangeListener != null){
                Log.d(TAG,"receive change now");
                mWeatherChangeListener.onWeatherInfoChange(true, mInfo);
            }
        };
    };

    /**
     * Because mHandler is passed in, onChange runs on that handler's thread, re-reads the provider
     * there and then posts message 0 so delivery happens as a separate step.
     */
    ContentObserver mObserver = new ContentObserver(mHandler) {
        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            mInfo = fetchWeatherInfo();
            Message.obtain(mHandler, 0).sendToTarget();
        }
    };

    /**
     * mThreadHandler routes every message to this object's handleMessage on the worker thread, so
     * all request bookkeeping is serialised there.
     */
    private LocationAndWeatherManager(Context context) {
        mContext = context;
        mWorkerThread = new HandlerThread("HttpManager");
        mWorkerThread.start();
        mThreadHandler = new Handler(mWorkerThread.getLooper(), this);
        mResolver = mContext.getContentResolver();
    }


    /**
     * 确保绑定服务处于连接状态，更新重试次数
     */
    private boolean enSureBindService(){
        // isServiceStart only records that bindService returned true; the connection itself is
        // reported later through m_oServiceConnection.
        if (isServiceStart) {
            return true;
        }else {
            if (bindConnectService()) {
                isServiceStart = true;
                retryTimes = 0;
                return true;
            }else {
                // The first failure makes retryTimes 1 and posts a retry; RETRY_BIND_SERVICE
                // continues the count from there.
                ++retryTimes;
                if (retryTimes <= 10) {
                    mThreadHandler.sendEmptyMessage(RETRY_BIND_SERVICE);
                }
                return false;
            }

        }
    }
    /**
     * 绑定LBS服务
     */
    private boolean bindConnectService(){
        Intent intent =new Intent();
        intent.setAction(LBSSERVICE_INTENT);
        intent.setPackage("com.tencent.tws.watchside");
        // BIND_AUTO_CREATE makes the system create the service if needed; a true result means only
        // that the bind was requested.
        return mContext.bindService(intent, m_oServiceConnection, Context.BIND_AUTO_CREATE);
    }
    /**
     * 解绑LBS服务
     */
    private void unBindConnectService(){
        Intent intent = new Intent();
        intent.setAction(LBSSERVICE_INTENT);
        // Must use the same connection object that bindService received.
        mContext.unbindService(m_oServiceConnection);
    }

    public static synchronized LocationAndWeatherManager getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }
        // The singleton stores the application context rather than the caller's context; any
        // context passed on later calls is ignored once the instance exists.
        if (context.getApplicationContext() == null) {
            throw new NullPointerException("application context is null");
        }
        if (sInstance == null) {
            sInstance = new LocationAndWeatherManager(context.getApplicationContext());
        }
        return sInstance;
    }
    /**
     * 停止此服务，并且清空所有监听器和监听回调
     */
    public void stopLBSService(){
        // Posting to the worker means the reset runs after messages already queued, and the reset
        // then drops whatever is still pending.
        mThreadHandler.sendEmptyMessage(CLEAR_MANAGER_CONTENT);
    }


    public void registerLocalWeatherChangerListener(WeatherChangeListener listener) {
        // With notifyForDescendants set to true, changes to any URI below WEATHER_URI also trigger
        // the observer; a new listener replaces the old one.
        mResolver.registerContentObserver(WEATHER_URI, true, mObserver);
        mWeatherChangeListener = listener;
    }

    public void unRegisterLocalWeatherChangerListener() {
        mResolver.unregisterContentObserver(mObserver);
        mWeatherChangeListener = null;
    }

    /**
     *
     * @param listener
     *            获得天气情况，如果获取不到，将尝试向手机请求。
     */
    public void getWeatherInfo(final LbsWeatherListener listener) {
        if (listener == null) {
            return;
        }
        if (!isApiCompatible()) {
            listener.onReceiveLbsWeather(4, null);
            return;
        }
        LBSWeatherResult info = fetchWeatherInfo();
        if (info.mResultCode == 0) {
            listener.onReceiveLbsWeather(info.mResultCode, info);
        } else {
            if (!TwsDeviceManager.getInstance(mContext).isDeviceConnected()) {
                listener.onReceiveLbsWeather(8, info);
                return;
            }

            if (!PhoneNetworkManager.getInstance(mContext).isPhoneOnline()) {
                listener.onReceiveLbsWeather(9, info);
                return;
            }

            LbsManager.getInstance(mContext).getWeatherInfo(new LbsManager.LbsWeatherListener() {
                @Override
                public void onReceiveLbsWeather(int resultCode, LBSWeatherResult result) {
                    listener.onReceiveLbsWeather(resultCode, result);
                }
            });
        }

    }

    /**
     * Never contacts the phone; the result is only what the provider currently holds, or code 4
     * when the API is too old.
     */
    public LBSWeatherResult getWeatherInfo() {
        if (!isApiCompatible()) {
            return new LBSWeatherResult(null, -1, 4);
        }
        return fetchWeatherInfo();
    }

    /**
     *
     * @param listener
     *            请求位置信息，结果通过listener返回
     */
    public void getLoactionInfo(LbsLocationListener listener) {
        if (!isApiCompatible()) {
            listener.onReceiveLbsLocation(4, null);
            return;
        }
        // The listener travels in msg.obj and is answered later on the worker thread, or with code
        // 5 at once if sending has been disabled.
        Message msg = mThreadHandler.obtainMessage(ADD_LOCATION_REQUEST, listener);

        msg.sendToTarget();
    }

    /**
     * 获得指定城市的天气情况
     *
     * @param cityName
     *            城市的名字
     * @param listener
     *            接受结果
     */

    public void getWeatherInfoWithCity(String cityName, LbsWeatherListener listener) {
        if (!isApiCompatible()) {
            listener.onReceiveLbsWeather(4, null);
            return;
        }

        //交给工作线程异步处理
        Message msg = mThreadHandler.obtainMessage(ADD_WEATHER_REQUEST, listener);

        Bundle data = new Bundle();
        // Read back under the same "cityName" key in the ADD_WEATHER_REQUEST branch.
        data.putString("cityName", cityName);
        msg.setData(data);

        msg.sendToTarget();
    }

    private boolean isApiCompatible() {
        return ApiVersionManager.getApiVersion("tws_lbs_api", mContext) >= 1L;
    }

    /**
     * Reads only the first row, then applies checks in order: missing city, negative store time,
     * stale time and unparsable payload; e.g. stored yesterday 22:00 and read today 07:00 passes
     * all checks and returns the data with code 16.
     */
    private LBSWeatherResult fetchWeatherInfo() {

        Cursor cursor = mResolver.query(WEATHER_URI, COLUMN_NAMES, null, null, null);
        Log.d(TAG,"enter fetchWeatherInfo");
        // "city" and "-1" are the defaults kept when the cursor is null or empty, so an empty
        // provider ends in code 5 below.
        String cityName ="city";
        String requesttimes = "-1";
        String weatherInfoString = "";
        try {
            if (cursor != null && cursor.moveToFirst()) {
                Log.d(TAG,"enter cursor");
                cityName = cursor.getString(cursor.getColumnIndex((COLUMN_NAMES[0])));
                requesttimes = cursor.getString(cursor.getColumnIndex(COLUMN_NAMES[1]));
                weatherInfoString = cursor.getString(cursor.getColumnIndex(COLUMN_NAMES[2]));
                Log.d(TAG,"exit cursor +"+ cityName+"cursor count "+ cursor.getCount());
            }

        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (cityName.equals("city")){//city的default是city代表没有取到
            Log.d(TAG, "error1 city");
            return new LBSWeatherResult(null, -1, 5);
        }

        // A non-numeric stored time throws NumberFormatException out of this method, since only
        // JSONException is caught further down.
        long storetime = Long.parseLong(requesttimes);
        if ( storetime < 0){//ios拒绝了授权
            Log.d(TAG, "IOS permission denied");
            return new LBSWeatherResult(null, -1, 6);
        }
        long nowTime = System.currentTimeMillis();
        long todayZeroTime = getTodayStartTime();
        // 8*60*60*1000 + 30*60*1000 = 30,600,000 ms after midnight, i.e. 08:30; e.g. read at 09:00
        // with data stored yesterday, the result is code 5.
        if( nowTime >  todayZeroTime + 8*60*60*1000 + 30*60*1000 && storetime < todayZeroTime){//已过今天8点半并且存储时间早于今天零点
            Log.d(TAG, "error2");
            return new LBSWeatherResult(null, -1, 5);
        }

        // todayZeroTime - 86,400,000 is yesterday's midnight, so this rejects data older than two
        // hours that was also stored before yesterday began.
        if(storetime + WeatherDelayTimes < nowTime && (storetime < todayZeroTime + (-24)*60*60*1000) ) {//存储信息以来两个小时以上并且小于昨天
            Log.d(TAG, "error3");
            return new LBSWeatherResult(null, -1, 5);
        }

        WeatherInfo[] data;
        try{
            // The payload carries "TotalNumber" plus keys "0" to "n-1", each holding one
            // serialised WeatherInfo; a missing key throws JSONException and yields code 5.
            JSONObject medrecdPayload = new JSONObject(weatherInfoString);
            int dataNumber = medrecdPayload.getInt("TotalNumber");
            data = new WeatherInfo[dataNumber];
            int i;
            for(i = 0;i < dataNumber; i++ ){
                weatherInfoString = medrecdPayload.getString(((Integer)i).toString());
                data[i] = WeatherInfo.StringToWeatherInfo(weatherInfoString).info;
                Log.d(TAG,"local read contentprovider result +"+ data[i].toString());
            }
        }
        catch (JSONException e){
            e.printStackTrace();
            Log.d(TAG, "error4");
            return new LBSWeatherResult(null, -1, 5);
        }

        // The request id -1 marks results read locally rather than answered by the service.
        if(todayZeroTime  > storetime){
            return new LBSWeatherResult(data, -1, 16);
        }else {return new LBSWeatherResult(data, -1, 0);}
    }
    /** 获取今日零点整的时间*/
    private long getTodayStartTime(){
        long zero = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(zero);
        // Subtracts hours, minutes and seconds but not milliseconds, e.g. 09:15:30.250 gives
        // 00:00:00.250 of the same day.
        return zero - calendar.get(Calendar.HOUR_OF_DAY) * 3600 * 1000 - calendar.get(Calendar.MINUTE) * 60 * 1000 - calendar.get(Calendar.SECOND) * 1000;
    }

    /**
     * 当connectService失败后，直接走此响应
     * @param lbsrp
     */
    private void sendErrorResonseRightNow(LBSRequestPackage lbsrp){
        // Type 2 is used for location packages and 1 for weather in handleMessage; the listener is
        // removed after answering, so a late reply for the same id finds nothing.
        if (lbsrp.mType == 2 && mLocationListenerMaps.containsKey(lbsrp.mAPPSession)){
            mLocationListenerMaps.get(lbsrp.mAPPSession).onReceiveLbsLocation(5, null);
            mLocationListenerMaps.remove(lbsrp.mAPPSession);
        }
        if (lbsrp.mType == 1 && mWeatherListenerMaps.containsKey(lbsrp.mAPPSession)){
            mWeatherListenerMaps.get(lbsrp.mAPPSession).onReceiveLbsWeather(5, null);
            mWeatherListenerMaps.remove(lbsrp.mAPPSession);
        }
    }
    /**
     * 向service发送任务
     * @param lbsrp
     */
    private void sendTaskToService(LBSRequestPackage lbsrp){
        // registerResultIsOk is only true after callbacks were registered, so a reply can come
        // back; otherwise the request is answered with 5 at once.
        if (registerResultIsOk) {
            try {
                mLbsRequestService.sendWeatherRequest(lbsrp);
            } catch (RemoteException e) {
                e.printStackTrace();
                sendErrorResonseRightNow(lbsrp);
            }
        }else {
            sendErrorResonseRightNow(lbsrp);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the worker thread; every handled code returns true and unknown codes return
        // false.
        switch (msg.what) {
            case ADD_WEATHER_REQUEST:
            {
                final LbsWeatherListener listener = (LbsWeatherListener) msg.obj;
                // Becomes false only after bind retries are exhausted and stays false until
                // CLEAR_MANAGER_CONTENT.
                if (!mPermitSendData){
                    listener.onReceiveLbsWeather(5, null);
                    return true;
                }
                enSureBindService();
                String cityname = msg.getData().getString("cityName");
                // The package takes seds before the put increments it, so seds - 1 below is this
                // request's id; e.g. seds 7 gives id 7 and leaves seds at 8, and remove(8 - 1)
                // drops key 7.
                LBSRequestPackage lbsrp = new LBSRequestPackage(seds, mContext.getPackageName(), 1, cityname);
                mWeatherListenerMaps.put(seds++, listener);
                // The listener stays in the map while the package waits in the cache, so a later
                // reply or error can still find it.
                if (!serviceIsok){
                    mSendCache.add(lbsrp);
                    return true;
                }
                if (!registerResultIsOk){
                    mWeatherListenerMaps.remove(seds - 1);
                    listener.onReceiveLbsWeather(5, null);
                    return true;
                }
                sendTaskToService(lbsrp);
                return true;
            }

            case ADD_WEATHER_REPLY:
                final LBSWeatherResult mweatherresult = (LBSWeatherResult) msg.obj;

                if (mweatherresult == null) {
                    return true;
                }

                Log.d(TAG, "app receive weather by cityname result 1");
                // Ids that are unknown or already answered are ignored, so each listener is
                // invoked at most once.
                if(mWeatherListenerMaps.containsKey(mweatherresult.mRequestId)) {
                    Log.d(TAG, "app receive weather by cityname result 2");
                    LbsWeatherListener listener = mWeatherListenerMaps.get(mweatherresult.mRequestId);
                    mWeatherListenerMaps.remove(mweatherresult.mRequestId);
                    listener.onReceiveLbsWeather(mweatherresult.mResultCode, mweatherresult);
                }
                return true;

            case ADD_LOCATION_REQUEST:
            {
                final LbsLocationListener listener = (LbsLocationListener) msg.obj;
                if (!mPermitSendData){
                    listener.onReceiveLbsLocation(5, null);
                    return true;
                }
                enSureBindService();
                // Location packages carry an empty city name.
                LBSRequestPackage lbsrp = new LBSRequestPackage(seds, mContext.getPackageName(), 2, "");
                mLocationListenerMaps.put(seds++,listener);
                if (!serviceIsok){
                    mSendCache.add(lbsrp);
                    return true;
                }
                if (!registerResultIsOk){
                    mLocationListenerMaps.remove(seds - 1);
                    listener.onReceiveLbsLocation(5, null);
                    return true;
                }
                sendTaskToService(lbsrp);
            }
                return true;

            case ADD_LOCATION_REPLY:
                final LBSLocationResult mLocationResult = (LBSLocationResult) msg.obj;

                if (mLocationResult == null) {
                    return true;
                }

                // Matched by m_lRequestId, the id taken from seds when the request was created.
                if(mLocationListenerMaps.containsKey(mLocationResult.m_lRequestId)) {
                    LbsLocationListener listener = mLocationListenerMaps.get(mLocationResult.m_lRequestId);
                    mLocationListenerMaps.remove(mLocationResult.m_lRequestId);
                    listener.onReceiveLbsLocation(mLocationResult.m_iResultCode,mLocationResult);
                }
                return true;

            // No work is done for these two codes.
            case DEAL_WEATHER_REPLY:
                return true;
            case DEAL_LOCATION_REPLY:
                return true;
            case WHEN_SERVICE_CONNECT:{
                // Each entry is removed from mSendCache as it is sent.
                Iterator<LBSRequestPackage> it = mSendCache.iterator();
                // onServiceConnected has already set registerResultIsOk, so sendTaskToService
                // either sends each package or answers it with code 5.
                while (it.hasNext()){
                    LBSRequestPackage lbsrp = it.next();
                    it.remove();
                    sendTaskToService(lbsrp);
                }
                return true;
            }
            case WHEN_SERVICE_DISCONNECT:
                return true;
            case RETRY_BIND_SERVICE:
                // The assignment records the bind result in isServiceStart before the branch is
                // chosen.
                if ((isServiceStart = bindConnectService())){
                    retryTimes = 0;
                    return true;
                }else {
                    // Counting from the first failure, ten more attempts are made; when the
                    // counter reaches 11, new requests are refused and each cached package is
                    // passed to sendTaskToService, which answers it with code 5 while registration
                    // is absent.
                    if (++retryTimes <= 10) {
                        mThreadHandler.sendEmptyMessage(RETRY_BIND_SERVICE);
                    }else{
                        mPermitSendData = false;
                        Iterator<LBSRequestPackage> it = mSendCache.iterator();
                        while (it.hasNext()){
                            LBSRequestPackage lbsrp = it.next();
                            sendTaskToService(lbsrp);
                        }
                        return true;
                    }
                }
                return true;
            case CLEAR_MANAGER_CONTENT:
                mSendCache.clear();
                mLocationListenerMaps.clear();
                mWeatherListenerMaps.clear();
                // Removes pending retries, requests and undelivered replies on this handler, so
                // nothing from before the reset is processed afterwards.
                mThreadHandler.removeCallbacksAndMessages(null);
                if (mLbsRequestService != null) {
                    try {
                        mLbsRequestService.unnRegisterWeatherCallBack(mContext.getPackageName(), mWeatherCallBack, mLocationCallBack);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                if(isServiceStart)
                {
                    unBindConnectService();
                }
                isServiceStart = false;
                mLbsRequestService = null;
                serviceIsok = false;
                registerResultIsOk = false;
                // Clearing the flags makes the next request bind again and accepts requests even
                // after retries were exhausted.
                mPermitSendData = true;
                return true;
            default:
                return false;
        }
    }

    /**
     * Binder calls arrive off the worker thread, so the result is posted to it to keep all
     * listener-map access on one thread; the int argument is ignored.
     */
    public class WeatherRequestCallBack extends IWeatherRequestCallBack.Stub{
        @Override
        public void showResult(int i, LBSWeatherResult weatherResult) throws RemoteException {
            if (weatherResult != null){
                mThreadHandler.obtainMessage(ADD_WEATHER_REPLY, weatherResult).sendToTarget();
                Log.d(TAG, "app receive weather by cityname result");
            }
        }
    }

    /**
     * Same hand-off as the weather callback, posting ADD_LOCATION_REPLY.
     */
    public class LocationRequestCallBack extends ILocationRequestCallBack.Stub{
        @Override
        public void showResult(int i, LBSLocationResult locationResult) throws RemoteException {
            if (locationResult != null){
                mThreadHandler.obtainMessage(ADD_LOCATION_REPLY, locationResult).sendToTarget();
            }
        }
    }

    /**
     * Called on the worker thread for queued requests; getWeatherInfo(listener) calls it on the
     * caller's thread for early answers.
     */
    public interface LbsWeatherListener {
        public void onReceiveLbsWeather(int resultCode, LBSWeatherResult result);
    }

    /**
     * result is always true where this class calls it, from mHandler's thread.
     */
    public interface WeatherChangeListener {
        public void onWeatherInfoChange(boolean result, LBSWeatherResult info);
    }
    /**
     * Called on the worker thread, except the code-4 answer, which getLoactionInfo gives on the
     * caller's thread.
     */
    public interface LbsLocationListener {
        public void onReceiveLbsLocation(int resultCode, LBSLocationResult result);
    }

}
