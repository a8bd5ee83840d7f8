// Stand-in for the Java side of the XRouter routing library (not published; its native part, libxrouter,
// is not served either): the classes the app code and com.tencent.xrouter.XRouter use.
package com.tencent.xrouter.callback;

import com.tencent.xrouter.future.XFuture;

import org.json.JSONException;

/** A plugin's function: answers a call through the returned future. */
public interface PluginInvoker {
    XFuture invoke(String groupName, String url, String jsonParams) throws JSONException;
}
