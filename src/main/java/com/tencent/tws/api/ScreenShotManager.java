/*
 * Requests full-screen screenshots from a bound remote service and reports each result to the
 * listener of that request. A single process-wide instance owns a worker HandlerThread, and that
 * thread handles every request, bind retry and flush of queued requests in turn. So the retry
 * counter and the wait queue only change inside its messages, while the connection fields are also
 * written by the connection callbacks. Each request gets a numeric id, and its listener is stored
 * under that id. The service's callback arrives on a binder thread and is passed to a second
 * handler, which looks the id up, removes it and calls the listener once. While no service
 * interface is held, requests wait in a queue that is sent when the connect message arrives.
 */
package com.tencent.tws.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Implements Handler.Callback so the worker handler created in init sends its messages to
 * handleMessage below.
 */
public class ScreenShotManager implements Handler.Callback{

    /**
     * Message codes for the worker handler; handleMessage switches on them and returns false for
     * any other code.
     */
    public static final int PROCESS_SEND_QUEUE = 4;
    public static final int PROCESS_RETRY_SEND = 5;
    public static final int WHEN_SERVICE_DISCONNECT = 2;
    public static final int WHEN_SERVICE_CONNECT = 1;

    public static final int STOP_SCREENSHOT_SERVICE = 3;


    /**
     * Started once in init; handleStopServiceManager never quits it, so its looper keeps serving
     * later requests.
     */
    private HandlerThread mWorkerThread;
    private Handler mThreadHandler;

    // because maybe you send multi request ,so you may need use ID to differentiate
    private AtomicLong mNumber = new AtomicLong(0);
    /**
     * One screenshot request as carried in a PROCESS_SEND_QUEUE message; the Rect only holds the
     * size, anchored at 0,0, and sendTask reads its width and height.
     */
    private static class RequestParams {
        public RequestParams(long id,boolean callfromapp,int width, int height, String filepath,ScreenShotResponseListener listener) {
            mId = id;
            mCallFromApp = callfromapp;
            mRect = new Rect(0,0,width,height);
            mFilePath = filepath;
            // A null listener is rejected here, so the exception is thrown on the caller's thread
            // inside captureWatchFullScreenToPhone before anything is posted, and later failure
            // paths call the listener without a null check.
            if(null == listener) {
                throw new NullPointerException("your listener is nullpointer!");
            }
            mCallBackListener = listener;
        }
        public long mId;
        public boolean mCallFromApp;        // true if this request come from 3rd-party application
        public Rect mRect;
        public String mFilePath;
        public ScreenShotResponseListener mCallBackListener;
    }

    /**
     * Volatile because the connection callbacks write it while the worker thread reads it; while
     * it is null, new requests go to the wait queue instead of being sent.
     */
    private volatile IScreenShotService mService;
    private static ScreenShotManager sInstance;

    private static final String sScreenShotServiceIntent = "com.tws.commonbusiness.ScreenShotServiceRunEnv";
    public static final String TAG = ScreenShotManager.class.toString();
    /**
     * Set by onServiceConnected and also as soon as bindService returns true in
     * ensureServiceConnect, so it can be true while mService is still null; requests then queue
     * until the connect message flushes them.
     */
    private boolean mServiceHasConnnect = false;
    private boolean mServiceBound = false;
    /**
     * Counts consecutive failed bind attempts, shared by new requests and retries, and returns to
     * 0 on a bind that bindService accepts.
     */
    private int mCurrentRetryTimes = 0;
    private static final int sMaxRetryTimes = 6;

    private final Context mContext;
    /**
     * Full display size in pixels, read once at construction; every request asks for a capture of
     * this size.
     */
    int mScreentHeightPix = 0;
    int mScreenWidthPix = 0;


    private final Object mFocusListenerLock = new Object();
    /**
     * Written on the worker thread and removed from both the worker thread and the result
     * handler's thread, hence the concurrent map.
     */
    private final ConcurrentHashMap<Long,ScreenShotResponseListener> mFocusIdListenerMap = new ConcurrentHashMap<>();
    private ScreenShotResponseListener findScreenShotFocusListener(long id) {
        return mFocusIdListenerMap.get(id);
    }

    /**
     * Only code running on the worker thread adds, sends or clears these requests.
     */
    private BlockingQueue<RequestParams> mWaitSendRequest = new LinkedBlockingQueue<>();

    // Delegate that handles a focus event.
    private FocusEventHandlerDelegate mFocusEventHandlerDelegate = new FocusEventHandlerDelegate();

    /**
     * Owns the handler that delivers service results to listeners. A field initializer creates it,
     * so it binds to the looper of whichever thread first calls getInstance and falls back to the
     * main looper when that thread has none.
     */
    private class FocusEventHandlerDelegate {

        private final Handler mHandler;

        FocusEventHandlerDelegate() {
            Looper looper = Looper.myLooper();
            if (looper == null) {
                looper = Looper.getMainLooper();
            }
            if(looper == null) {
                mHandler = null;
                throw new NullPointerException("mHandler is null,because of getMainLooper operation fail");
            }

            mHandler = new Handler(looper) {
                @Override
                public void handleMessage (Message msg){
                    // Looks up the boxed id in msg.obj and removes it before calling the listener,
                    // so a duplicate or late result for the same id finds nothing and is dropped;
                    // msg.what carries the service's result code unchanged.
                    ScreenShotResponseListener listener = null;
                    synchronized (mFocusListenerLock) {
                        listener = findScreenShotFocusListener((Long)msg.obj);
                    }
                    if (listener != null) {
                        mFocusIdListenerMap.remove((Long) msg.obj);
                        listener.onResponseCallBack(msg.what);
                        Log.d(TAG,"listener callback is ok");
                    }
                }
            };
        }

        Handler getHandler() {
            return mHandler;
        }
    }

    /**
     * Handed to the service with each request. The service calls it on a binder thread, so it only
     * repackages the id and result code into a message for the result handler.
     */
    private IScreenShotCallBack mICallBack = new IScreenShotCallBack.Stub() {
        @Override
        public void dispatchScreenShotResult(long id, int resultcode) throws RemoteException {
            Message msg = mFocusEventHandlerDelegate.getHandler().obtainMessage(resultcode,(Long)id);
            mFocusEventHandlerDelegate.getHandler().sendMessage(msg);
            Log.d(TAG,"we receive back msg now :id -"+id +" resultcode -"+resultcode);
        }
    };

    /**
     * Lazy singleton under the class lock and kept on the application context; later calls with
     * any other context return the first instance.
     */
    public static synchronized ScreenShotManager getInstance(Context context) {
        if(context == null) {
            throw new NullPointerException("context is null");
        }
        if(context.getApplicationContext() == null) {
            throw new NullPointerException("application context is null");
        }
        if(sInstance == null) {
            sInstance = new ScreenShotManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private ScreenShotManager(Context context) {
        mContext = context;
        init(context);
    }

    /**
     * The worker handler must exist before binding, because onServiceConnected posts
     * WHEN_SERVICE_CONNECT to it and throws if it is still null.
     */
    private void init(Context context) {
        mWorkerThread = new HandlerThread("ScreenShotManager");
        mWorkerThread.start();
        mThreadHandler = new Handler(mWorkerThread.getLooper(),this);
        bindConnectService();

        DisplayMetrics metrics;
        float density;
        metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        mScreentHeightPix = metrics.heightPixels;
        mScreenWidthPix = metrics.widthPixels;
    }

    /**
     * Assigns the next id (0, 1, 2, ...) and hands the request to the worker thread, where the
     * bind check, queuing and sending happen. The listener later gets the service's result code,
     * or 2 from a local failure path.
     */
    public void captureWatchFullScreenToPhone(String path,ScreenShotResponseListener listener) {
        RequestParams params = new RequestParams( mNumber.getAndIncrement(),false,mScreenWidthPix, mScreentHeightPix,path,listener);
        mThreadHandler.obtainMessage(PROCESS_SEND_QUEUE,params).sendToTarget();
    }

    /**
     * Posted so it runs after messages already queued ahead of it; the stop handler then discards
     * everything still pending.
     */
    public void closeScreenShotManager() {
        mThreadHandler.sendEmptyMessage(STOP_SCREENSHOT_SERVICE);
    }
    /**
     * Returns true without binding once the flag is set; otherwise it tries one bind and, on
     * failure, adds one to the count.
     */
    private boolean ensureServiceConnect(){
        if(mServiceHasConnnect) {
            return true;
        }
        if(bindConnectService()) {
            //重置,这里应该没问题的，从disable可能会导致这个值大于6，那么会导致这里的重试无效
            mCurrentRetryTimes = 0;
            mServiceHasConnnect = true;
            return true;
        }
        mCurrentRetryTimes++;
        return false;
    }

    /**
     * Binds by action within the watch-side package. A true result only means the bind was
     * accepted, and the interface arrives later through mScreenShotConnection.
     */
    private boolean bindConnectService() {
        Intent in = new Intent();
        in.setAction(sScreenShotServiceIntent);
        in.setPackage("com.tencent.tws.watchside");
        if(mContext.bindService(in,mScreenShotConnection, Context.BIND_AUTO_CREATE)) {
            mServiceBound = true;
            return true;
        }
        return false;
    }

    /**
     * Releases the binding through the same connection object that bindConnectService registered.
     */
    private void unBindConnectService() {
        Intent in = new Intent();
        in.setAction(sScreenShotServiceIntent);
        mContext.unbindService(mScreenShotConnection);
    }

    /**
     * Runs on the worker thread. A null service is turned into a RemoteException so it takes the
     * same failure path. That path calls the listener right here with 2 on this thread, not
     * through the result handler, and removes the id so no later result reaches it.
     */
    private void sendTask(RequestParams params){
        if(params == null) {
            throw new NullPointerException("sendTask encounter null pointer");
        }
        // Reads the volatile field once so the null check and the call use the same reference even
        // if a disconnect clears the field in between.
        IScreenShotService service = mService;
        try {
            if(service == null) {
                throw new RemoteException("service disconnected");
            }
            // mICallBack lets the service report back with the same id, which keys the listener in
            // mFocusIdListenerMap.
            service.screenshot(params.mId,params.mRect.width(),params.mRect.height(), params.mFilePath,mICallBack);
            Log.e(TAG,"send task successfully");
        } catch (RemoteException e) {
            e.printStackTrace();
            params.mCallBackListener.onResponseCallBack(2);
            mFocusIdListenerMap.remove(Long.valueOf(params.mId));
            Log.e(TAG,"Dead object in sendTask");

        }
    }

    /**
     * These callbacks only update the shared fields and leave all queue work to the worker thread.
     */
    private ServiceConnection mScreenShotConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IScreenShotService.Stub.asInterface(service);
            mServiceHasConnnect = true;
            if(mThreadHandler == null) {
                throw new NullPointerException("mThreadHandler is null");
            }
            // The flush is posted rather than run here so the wait queue is only touched on the
            // worker thread.
            mThreadHandler.sendEmptyMessage(WHEN_SERVICE_CONNECT);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // New requests now queue instead of sending, while requests already registered stay in
            // the map.
            mServiceHasConnnect = false;
            mService = null;

            //without seding msg to UI,just do thread handleService
        }
    };

    /**
     * Sends every queued request in order and then empties the queue; clearing after the loop
     * loses nothing, because only the worker thread adds to the queue and it is busy with this
     * message.
     */
    private void handleServiceConnect(){
        for (RequestParams param : mWaitSendRequest) {
            sendTask(param);
        }
        mWaitSendRequest.clear();
    }

    //if mservice null ,then we should get in !
    private void handleServiceDisconncet(){
        //触发这种情况，是在严重异常或者service被杀死的情况
        for (Map.Entry<Long,ScreenShotResponseListener> entry: mFocusIdListenerMap.entrySet()) {
            // Reports 2 to every listener still waiting on a result, then drops all queued and
            // registered requests so none is answered twice.
            ScreenShotResponseListener listener = entry.getValue();
            if(listener != null) {
                listener.onResponseCallBack(2);
            }
        }
        mWaitSendRequest.clear();
        mFocusIdListenerMap.clear();

    }

    /**
     * Unbinds only when a bind was recorded, resets all connection state and drops every pending
     * request without calling its listener. The worker thread keeps running, so a later request
     * starts a fresh bind.
     */
    private void handleStopServiceManager(){
        if(mServiceBound) {
            unBindConnectService();
        }
        mServiceBound = false;
        mServiceHasConnnect = false;
        mService = null;
        mWaitSendRequest.clear();
        mFocusIdListenerMap.clear();
        // Also cancels a scheduled PROCESS_RETRY_SEND and any request posted before the stop was
        // handled.
        mThreadHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs on the worker thread for every code posted to mThreadHandler; returning false leaves an
     * unknown code to Handler's own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case WHEN_SERVICE_CONNECT :
                handleServiceConnect();
                return true;
            case WHEN_SERVICE_DISCONNECT:
                handleServiceDisconncet();
                return true;
            case STOP_SCREENSHOT_SERVICE:
                handleStopServiceManager();
                return true;
            case PROCESS_SEND_QUEUE:
                // A failed bind only drops the request once the retry limit is passed. Otherwise
                // the request still falls through, is registered and queued, and waits for a retry
                // to bind.
                final RequestParams params = (RequestParams)msg.obj;
                if(params == null) {
                    throw new NullPointerException("PROCESS_SEND_QUEUE encounter null pointer");
                }
                //service may disable,so every time check if we can rebind service
                if(!ensureServiceConnect()) {
                    //如果检查绑定失败，会在ensureServiceConnect就进行失败计数1的增加，所以如果在bind中，成功了那么这里去发消息
                    if(mCurrentRetryTimes > sMaxRetryTimes) {
                        //如果超过最大绑定次数，直接回调结果
                        mFocusEventHandlerDelegate.getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Posted to the result handler so this listener runs on the same
                                // thread as normal results. The request was never registered, so
                                // the map needs no cleanup. Once the count is past the limit, each
                                // new request still tries one bind and fails at once if that bind
                                // fails too.
                                params.mCallBackListener.onResponseCallBack(2);
                            }
                        });
                        return true;
                    }
                    // if there has is pending rebinding task , system will just trigger once
                    // if in retry pending retry queue , it also just send one time

                    if(!mThreadHandler.hasMessages(PROCESS_RETRY_SEND)) {
                        // Keeps at most one retry pending, however many requests arrive while
                        // unbound.
                        mThreadHandler.sendEmptyMessageDelayed(PROCESS_RETRY_SEND,500);
                    }
                }
                // Registered before sending so a fast result from the service finds its listener;
                // sendTask removes it again if the call fails.
                mFocusIdListenerMap.put(params.mId,params.mCallBackListener);
                //将剩余的部分分发到send和queue中，用一个消息队列来保证原子性
                if(mService == null) {
                    //往队列中放，这里除了waitsend容器被操作以外，产不会有别的地方操作，所以多线程没有冲突
                    mWaitSendRequest.add(params);
                } else {
                    //直接发送
                    sendTask(params);
                }
                return true;
            // Retries the bind only. Once the bind succeeds nothing is sent here, because the
            // queued requests go out when onServiceConnected posts WHEN_SERVICE_CONNECT.
            case PROCESS_RETRY_SEND:
                if(!ensureServiceConnect()) {
                    // Example with the limit 6: the request's own failure makes the count 1, and
                    // each retry 500 ms apart adds one. The seventh failure, at the sixth retry
                    // about 3000 ms later, fails every queued request, and requests arriving
                    // meanwhile add to the same count.
                    if(mCurrentRetryTimes > sMaxRetryTimes) {
                        //彻底无法启动绑定，直接生命condemned
                        for (RequestParams param : mWaitSendRequest) {
                            // Each failed request also leaves the map, so a result arriving later
                            // finds no listener.
                            param.mCallBackListener.onResponseCallBack(2);
                            mFocusIdListenerMap.remove(Long.valueOf(param.mId));
                        }
                        mWaitSendRequest.clear();
                        return true;
                    }
                    //断开状态中，ensureServiceConnect没有发消息，但是本发了消息，这个流程没问题，可以循环
                    mThreadHandler.sendEmptyMessageDelayed(PROCESS_RETRY_SEND,500);
                }
                return true;
            default:
                return false;
        }
    }
}
