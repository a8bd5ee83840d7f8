/*
 * Offers a process-wide location client. Each added listener gets a handler object that turns the
 * caller's request into an SGLocationRequestParams, registers an inner result listener with the
 * SGLocationManager singleton and forwards its errors and updates back. The listener and handler
 * lists are static and guarded by sLock, and adding, removing and closing keep the two lists in
 * step. A worker HandlerThread started at construction handles the stop request that close posts,
 * so the manager's stop call runs off the caller's thread.
 */
package com.tencent.tws.api;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SgLocationClient implements Handler.Callback {
    private static final String TAG = "SgLocationClient";

    /**
     * Volatile so the double-checked creation in create publishes a fully built instance to other
     * threads.
     */
    private static volatile SgLocationClient sInstance;
    private Context mAPPContext;

    final int STARTREQUEST = 1;
    final int STOPREQUEST = 2;
    private HandlerThread mWorkerThread;
    private Handler mThreadHandler;

    private static Object sLock = new Object();
    /**
     * Static and guarded by sLock; entries are added and removed in pairs, one listener with its
     * handler.
     */
    private static List<SgLocationListener> mWatchListener = new ArrayList<>();
    private static List<ListenerHandler> mRequestHandler = new ArrayList<>();

    public void close() {
        onDestroy();
    }

    /**
     * Stops every active request and clears both lists under the lock, then posts STOPREQUEST. The
     * worker thread and its handler stay alive, so the client can take new listeners afterwards.
     */
    private void onDestroy() {
        synchronized (sLock) {
            mWatchListener.clear();

            for (ListenerHandler listenerHandler : mRequestHandler) {
                listenerHandler.stop();
            }
            mRequestHandler.clear();
        }
        //both of mThreadHandler and mWorkerThread not need delete
        mThreadHandler.obtainMessage(STOPREQUEST).sendToTarget();
    }


    private SgLocationClient(Context context) {
        Objects.requireNonNull(context, "context is null");
        mAPPContext = context;
        setUp(context);
    }

    /**
     * Double-checked lazy singleton; the first caller's application context is kept and later
     * contexts are ignored.
     */
    public static SgLocationClient create(Context context) {
        if (sInstance == null) {
            synchronized (SgLocationClient.class) {
                if (sInstance == null) {
                    sInstance = new SgLocationClient(context.getApplicationContext());
                    Log.d(TAG, "LocationManager start first time");
                }
            }
        }
        return sInstance;
    }

    private void setUp(Context context) {
        mWorkerThread = new HandlerThread(TAG);
        mWorkerThread.start();
        mThreadHandler = new Handler(mWorkerThread.getLooper(), this);
        Log.d(TAG,"LocationManager setUP end");
    }

    /**
     * Ignores null listeners and ones already in the list, compared with equals through
     * List.contains. start is called after the lock is released, so the location manager call does
     * not run while holding sLock.
     */
    public void addListener(LocationRequest request, SgLocationListener listener) {
        if (listener == null || mWatchListener.contains(listener)) {
            Log.d(TAG, "replicate listener");
            return;
        }
        ListenerHandler listenerHandler;
        synchronized (sLock) {
            mWatchListener.add(listener);
            listenerHandler = new ListenerHandler(listener, request, mAPPContext, mWorkerThread.getLooper());
            mRequestHandler.add(listenerHandler);
        }
        Log.d(TAG, "add listerner is ok");
        listenerHandler.start();

    }

    public void removeListener(SgLocationListener listener) {
        synchronized (sLock) {
            mWatchListener.remove(listener);
            // Matches by reference and stops only the first handler for this listener. The break
            // also ends the loop right after the removal, which would otherwise make the for-each
            // iterator throw ConcurrentModificationException.
            for (ListenerHandler listenerHandler : mRequestHandler) {
                if (listenerHandler.getListener() == listener) {
                    listenerHandler.stop();
                    mRequestHandler.remove(listenerHandler);
                    break;
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // STARTREQUEST does no work; requests start directly in addListener.
            case STARTREQUEST:
                return true;
            case STOPREQUEST:
                SGLocationManager.getInstance(mAPPContext).stopSougouService();
                Log.d(TAG,"LocationManager STOPREQUEST end");
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * One per registered listener, built on the worker thread's looper; it holds the context
     * weakly and converts between the caller's types and the location manager's types.
     */
    private static class ListenerHandler extends Handler {
        private final WeakReference<Context> mContext;
        private final SgLocationListener mListener;

        private SGLocResultListener mInnerListener;
        private final SGLocationRequestParams mInnerParams = new SGLocationRequestParams();

        //在这里做转换
        public ListenerHandler(SgLocationListener listener, LocationRequest request, Context context,Looper looper) {
            super(looper);
            mListener = listener;
            mContext = new WeakReference<Context>(context);
            init(request);
        }

        private void init(LocationRequest request) {
            // Sets the fixed command value 3 and the caller's interval in milliseconds; no other
            // field of the request is read.
            mInnerParams.setRequestCmd(3);
            mInnerParams.setInterval(request.getIntervalMillis());
        }

        public SgLocationListener getListener() {
            return mListener;
        }

        public void start() {
            mInnerListener = new SGLocResultListener() {
                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.d(TAG, "error info");
                    if (mListener != null) {
                        mListener.onLocationError(errorCode, errorMessage);
                    }
                }

                //在这里进行数据的转换
                @Override
                public void onLocationUpdate(int requestCode, SGLocationInfo locationInfo) {
                    Log.d(TAG, "success info");
                    if (mListener != null) {
                        // Converts through a Bundle: generateBundle writes the location info into
                        // it and fromBundle reads it back.
                        mListener.onLocationChanged(LocationInfo.fromBundle(LocationInfo.generateBundle(locationInfo)));
                    }
                }
            };
            SGLocationManager.getInstance(mContext.get()).postSGLocationRequest(mInnerParams, mInnerListener);
        }

        /**
         * Does nothing if start never ran, since the inner listener is only created there.
         */
        public void stop() {
            if (mInnerListener != null) {
                SGLocationManager.getInstance(mContext.get()).removeSGLocationListener(mInnerListener);
            }
        }
    }

}
