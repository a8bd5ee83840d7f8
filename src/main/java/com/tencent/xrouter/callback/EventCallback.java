/*
 * Wraps an EventListener so native code can deliver group events through onNativeEvent. With a
 * Looper the event is posted to that looper's thread. Without one it runs synchronously on
 * whatever thread native code calls from.
 */
package com.tencent.xrouter.callback;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.tencent.xrouter.log.Log;

/**
 * 本类对象会传入C++层（subscribe函数），事件由C++层通过onNativeEvent回调
 */
@Keep
public class EventCallback {

    private static final String TAG = "EventCallback";
    /**
     * Null when built with the one-argument constructor; this selects direct delivery.
     */
    private Handler mHandler = null;
    private final EventListener mCallback;

    public EventCallback(@NonNull EventListener callback) {
        mCallback = callback;
    }

    public EventCallback(@NonNull EventListener callback, @NonNull Looper looper) {
        mCallback = callback;
        mHandler = new Handler(looper);
    }

    @Keep
    private void onNativeEvent(String groupName, String eventName) {
        // Guards against a null listener, since the @NonNull annotation is not enforced at
        // runtime.
        if (mCallback == null) {
            Log.e(TAG, "Invalid event callback!");
            return;
        }
        if (mHandler == null) {
            mCallback.onEvent(groupName, eventName);
        } else {
            mHandler.post(() -> mCallback.onEvent(groupName, eventName));
        }
    }
}
