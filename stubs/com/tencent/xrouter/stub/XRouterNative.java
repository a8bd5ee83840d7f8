// Stand-in for the XRouter routing library's native side (libjnihelper and libxrouter, not served), for every run
// under Robolectric, this program's host: src/test/resources/robolectric.properties names this shadow for the native
// methods of com.tencent.xrouter.XRouter (its Java side runs as written; System.loadLibrary is Robolectric's no-op).
// It keeps the registered plugins by group ("namespace/method", or a namespace for all its paths), hands a call to
// its plugin on the calling thread and the value of a future made during that call, once, to the call's
// PluginCallback; posted events go to the EventCallbacks subscribed to their names.
package com.tencent.xrouter.stub;

import com.tencent.xrouter.XRouter;
import com.tencent.xrouter.callback.EventCallback;
import com.tencent.xrouter.callback.LogCallback;
import com.tencent.xrouter.callback.PluginCallback;
import com.tencent.xrouter.callback.PluginFunction;
import com.tencent.xrouter.log.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(value = XRouter.class, isInAndroidSdk = false)
public class XRouterNative {
    private static final String TAG = "XRouterNative";
    private static final int NO_PLUGIN = -1;

    private static final AtomicLong tokens = new AtomicLong();
    private static final Map<String, Object[]> plugins = new ConcurrentHashMap<>(); // group -> {type, function}
    private static final Map<Long, Object[]> futures = new ConcurrentHashMap<>(); // future -> {group, url, callback}
    private static final Map<Long, Object[]> subscribers = new ConcurrentHashMap<>(); // token -> {names, callback}
    private static final ThreadLocal<Object[]> calling = new ThreadLocal<>();
    private static LogCallback logger;

    @Implementation
    protected static void setLogger(LogCallback logCallback) {
        logger = logCallback;
    }

    @Implementation
    protected static long registerPlugin(String groupName, int pluginType, PluginFunction pluginFunction) {
        plugins.put(groupName, new Object[]{pluginType, pluginFunction});
        return tokens.incrementAndGet();
    }

    @Implementation
    protected static int call(String groupName, String url, String jsonParams, PluginCallback pluginCallback) {
        Object[] plugin = plugins.get(url);
        if (plugin == null && url.contains("/")) {
            plugin = plugins.get(url.substring(0, url.indexOf('/')));
        }
        if (plugin == null || (int) plugin[0] == XRouter.PLUGIN_DISABLE) {
            log("no plugin for " + url);
            return NO_PLUGIN;
        }
        Object[] previous = calling.get();
        calling.set(new Object[]{groupName, url, pluginCallback});
        try {
            invoke(PluginFunction.class, "onPluginFunction", plugin[1], groupName, url, jsonParams);
            return 0;
        } finally {
            calling.set(previous);
        }
    }

    @Implementation
    protected static long nativeFuture() {
        long future = tokens.incrementAndGet();
        Object[] call = calling.get();
        if (call != null) {
            futures.put(future, call);
        }
        return future;
    }

    @Implementation
    protected static void futureSetValue(long futurePtr, String value) {
        Object[] call = futures.remove(futurePtr);
        if (call != null && call[2] != null) {
            invoke(PluginCallback.class, "onPluginCallback", call[2], call[0], call[1], value);
        }
    }

    @Implementation
    protected static long nativeSubscribeEvent(String[] eventNames, EventCallback eventCallback) {
        long token = tokens.incrementAndGet();
        subscribers.put(token, new Object[]{new HashSet<>(Arrays.asList(eventNames)), eventCallback});
        return token;
    }

    @Implementation
    @SuppressWarnings("unchecked")
    protected static void nativeUnsubscribeEvent(String[] eventNames, long token) {
        Object[] subscriber = subscribers.get(token);
        if (subscriber != null) {
            ((Set<String>) subscriber[0]).removeAll(Arrays.asList(eventNames));
        }
    }

    @Implementation
    @SuppressWarnings("unchecked")
    protected static void nativePostEvent(String groupName, String eventName) {
        for (Object[] subscriber : subscribers.values()) {
            if (((Set<String>) subscriber[0]).contains(eventName)) {
                invoke(EventCallback.class, "onNativeEvent", subscriber[1], groupName, eventName);
            }
        }
    }

    private static void log(String message) {
        if (logger != null) {
            logger.onLogFromNative(android.util.Log.WARN, TAG, message);
        }
        Log.w(TAG, message);
    }

    /** Calls the Java side's method that the native side calls by name. */
    private static void invoke(Class<?> type, String name, Object target, Object... args) {
        try {
            Class<?>[] params = new Class<?>[args.length];
            Arrays.fill(params, String.class);
            Method method = type.getDeclaredMethod(name, params);
            method.setAccessible(true);
            method.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        }
    }
}
