/*
 * Adapts a PluginInvoker so native code can run a registered plugin through onPluginFunction,
 * logging each request and returning the invoker's XFuture to the native caller.
 */
package com.tencent.xrouter.callback;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.tencent.xrouter.future.XFuture;
import com.tencent.xrouter.log.Log;

import org.json.JSONException;

@Keep
public class PluginFunction {

    private static final String TAG = "PluginFunction";
    private final PluginInvoker mFunction;

    public PluginFunction(@NonNull PluginInvoker function) {
        mFunction = function;
    }

    /**
     * A JSONException from the invoker is not caught here; it propagates to the native caller.
     */
    @Keep
    private XFuture onPluginFunction(String groupName, String url, String jsonParams) throws JSONException {
        Log.d(TAG, String.format("Plugin function on call. url:%s, request:%s", url, jsonParams));
        return mFunction.invoke(groupName, url, jsonParams);
    }
}
