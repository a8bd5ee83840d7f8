/*
 * Wraps an optional PluginResultListener so native code can return plugin results through
 * onPluginCallback. Each result is logged, then posted to a Handler, on the main looper by default
 * or on the looper given to the constructor.
 */
package com.tencent.xrouter.callback;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.xrouter.log.Log;

/**
 * 本类对象会传入C++层，结果由C++层通过onPluginCallback回调，
 * 并在mHandler所在线程分发给mCallback。
 */
@Keep
public class PluginCallback {

    private static final String TAG = "PluginCallback";
    private final Handler mHandler;
    private final PluginResultListener mCallback;

    /**
     * The main looper is used when none is given, so results then arrive on the UI thread.
     */
    public PluginCallback(@Nullable PluginResultListener callback) {
        mCallback = callback;
        mHandler = new Handler(Looper.getMainLooper());
    }

    public PluginCallback(@Nullable PluginResultListener callback, @NonNull Looper looper) {
        mCallback = callback;
        mHandler = new Handler(looper);
    }

    @Keep
    private void onPluginCallback(String groupName, String url, String result) {
        Log.d(TAG, String.format("Plugin callback with url:%s, result:%s", url, result));
        // Unlike EventCallback, delivery is always posted; with a null listener the result is
        // logged and then discarded.
        mHandler.post(() -> {
            if (mCallback != null) {
                mCallback.onResult(groupName, url, result);
            }
        });
    }

}
